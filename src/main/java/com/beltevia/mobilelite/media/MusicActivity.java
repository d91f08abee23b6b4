/*
 * Shows and controls playback on the shared AudioPlayer instance. Each button handler changes the
 * player, then redraws its own icon from the player's state, so the screen keeps no playback state
 * of its own beyond the seeking flag. Between onResume and onPause the activity is the player's
 * listener, and its refresh callbacks route to the same update methods. onCreate has to bind every
 * view field before the first update call, since each update writes straight to those views.
 */
package com.beltevia.mobilelite.media;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.music.AudioPlayer;
import com.beltevia.mobilelite.music.PlaybackListener;
import com.beltevia.mobilelite.music.PlaybackState;
import com.beltevia.mobilelite.music.RepeatMode;
import com.beltevia.mobilelite.storage.StorageManager;

import java.text.DecimalFormat;

public class MusicActivity extends ActionBarActivity implements PlaybackListener {
    /**
     * While true, updateProgress leaves the seek bar where it is and only updates the time labels;
     * playPrevious, playNext and updateTrackInfo all clear it.
     */
    boolean seeking;
    /**
     * Set at the end of onCreate, so it is null before then.
     */
    AudioManager audioManager;
    private TextView titleLabel;
    private TextView artistLabel;
    private TextView albumLabel;
    private TextView playedTimeLabel;
    private TextView remainTimeLabel;
    private TextView numberLabel;
    private ImageView albumCover;
    private ImageButton playButton;
    private SeekBar progressBar;
    private ImageButton shuffleButton;
    private ImageButton repeatButton;
    private DecimalFormat timeFormat;
    private GestureDetector gestureDetector;
    /**
     * Built at construction with this activity; onCreate wraps it in the gesture detector that
     * receives every screen touch.
     */
    private GestureDetector.OnGestureListener gestureListener = new MusicVolumeGestureListener(this);

    final void togglePlayback() {
        // The icon is redrawn from the state the player reports after the toggle, not assumed from
        // the click.
        AudioPlayer.getInstance()
                .togglePlayPause();
        updatePlayButton();
    }

    final void playPrevious() {
        // The target is the current index minus one, held at zero. For example index 3 plays track
        // 2, while at index 0 the target equals the current index and nothing is played.
        int previousIndex = 0;
        seeking = false;
        AudioPlayer player = AudioPlayer.getInstance();
        int index = player.currentIndex - 1;
        if (index >= 0) {
            previousIndex = index;
        }
        if (previousIndex != player.currentIndex) {
            player.playAt(previousIndex);
        }
    }

    final void playNext() {
        seeking = false;
        AudioPlayer.getInstance()
                .playNext(true);
    }

    final void updatePlayButton() {
        // Any state other than PLAYING shows the play icon.
        if (AudioPlayer.getInstance()
                .getState() == PlaybackState.PLAYING) {
            this.playButton.setImageResource(R.drawable.ic_pause_lg);
            return;
        }
        this.playButton.setImageResource(R.drawable.ic_play_lg);
    }

    final void toggleShuffle() {
        AudioPlayer player = AudioPlayer.getInstance();
        // Shuffle is flipped from the player's current value, and the icon then reads it back.
        player.setShuffle(!player.isShuffle());
        updateShuffleButton();
    }

    final void updateShuffleButton() {
        if (AudioPlayer.getInstance()
                .isShuffle()) {
            this.shuffleButton.setImageResource(R.drawable.ic_shuffle_on);
            return;
        }
        this.shuffleButton.setImageResource(R.drawable.ic_shuffle_off);
    }

    // Switches to the next repeat mode in the cycle
    final void toggleRepeat() {
        AudioPlayer player = AudioPlayer.getInstance();
        int mode = player.getRepeatMode();
        // The cases are the RepeatMode values, which start at 1. They cycle ALL to SINGLE to OFF
        // and back to ALL. An unmatched case keeps the mode.
        switch (mode) {
            case 1:
                mode = RepeatMode.SINGLE;
                break;
            case 2:
                mode = RepeatMode.OFF;
                break;
            case 3:
                mode = RepeatMode.ALL;
                break;
            default:
                break;
        }
        player.setRepeatMode(mode);
        updateRepeatButton();
    }

    final void updateRepeatButton() {
        // Mode 3 is OFF, 2 SINGLE and 1 ALL, matching toggleRepeat; any other value leaves the
        // current icon in place.
        switch (AudioPlayer.getInstance()
                .getRepeatMode()) {
            case 3:
                this.repeatButton.setImageResource(R.drawable.ic_repeat_off);
                return;
            case 2:
                this.repeatButton.setImageResource(R.drawable.ic_repeat_single);
                return;
            case 1:
                this.repeatButton.setImageResource(R.drawable.ic_repeat_all);
                return;
        }
    }

    private void updateTrackNumber() {
        AudioPlayer player = AudioPlayer.getInstance();
        // Shows the position one-based, so index 0 in a 12-track playlist reads 1/12.
        this.numberLabel.setText(String.format("%d/%d", Integer.valueOf(player.currentIndex + 1), Integer.valueOf(player.getPlaylist()
                .size())));
    }

    private void updateProgress() {
        AudioPlayer player = AudioPlayer.getInstance();
        // Both values are milliseconds and the seek bar's max is the duration, so the position
        // feeds the bar directly.
        int duration = player.getDuration();
        int currentPosition = player.getPosition();
        if (!this.seeking) {
            this.progressBar.setProgress(currentPosition);
        }
        // Whole seconds split into hours, minutes and seconds by integer division. For example
        // 3,725,000 ms is 3725 s, giving 1 hour and 125 s left, so 2 minutes 5 seconds, shown as
        // 1:02:05; under an hour the hour part is dropped, as in 02:05.
        int playTime = currentPosition / 1000;
        int playHour = playTime / 3600;
        playTime %= 3600;
        int playMinite = playTime / 60;
        int playSecond = playTime % 60;
        if (playHour > 0) {
            this.playedTimeLabel.setText(playHour + ":" + this.timeFormat.format(playMinite) + ":" + this.timeFormat.format(playSecond));
        } else {
            this.playedTimeLabel.setText(this.timeFormat.format(playMinite) + ":" + this.timeFormat.format(playSecond));
        }

        // The remaining time is truncated to whole seconds the same way, so 90,500 ms left reads
        // 01:30.
        int remainTime = (duration - currentPosition) / 1000;
        int remainHour = remainTime / 3600;
        remainTime %= 3600;
        int remainMinite = remainTime / 60;
        int remainSecond = remainTime % 60;
        if (remainHour > 0) {
            this.remainTimeLabel.setText(remainHour + ":" + this.timeFormat.format(remainMinite) + ":" + this.timeFormat.format(remainSecond));
        } else {
            this.remainTimeLabel.setText(this.timeFormat.format(remainMinite) + ":" + this.timeFormat.format(remainSecond));
        }
    }

    private void updateTrackInfo() {
        AudioPlayer player = AudioPlayer.getInstance();
        this.titleLabel.setText(player.getTitle());
        this.artistLabel.setText(player.getArtist());
        // A new track resets any drag in progress and rescales the bar to the new duration before
        // progress is shown.
        this.seeking = false;
        this.progressBar.setProgress(0);
        this.progressBar.setMax(player.getDuration());
        String album = player.getAlbum();
        // An empty or null album clears the label instead of leaving the previous track's album;
        // otherwise the label reads a dash and the name.
        if (TextUtils.isEmpty(album)) {
            this.albumLabel.setText("");
        } else {
            this.albumLabel.setText(String.format("- %s", album));
        }
    }

    @Override
    public final void refreshSongInfo() {
        updateTrackInfo();
        updateTrackNumber();
    }

    @Override
    public final void refreshPlayButton() {
        updatePlayButton();
    }

    @Override
    public final void refreshProgress() {
        updateProgress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        this.titleLabel = (TextView) this.findViewById(R.id.label_title);
        this.artistLabel = (TextView) this.findViewById(R.id.label_artist);
        this.albumLabel = (TextView) this.findViewById(R.id.label_album);
        this.playedTimeLabel = (TextView) this.findViewById(R.id.label_played_time);
        this.remainTimeLabel = (TextView) this.findViewById(R.id.label_remain_time);
        this.numberLabel = (TextView) this.findViewById(R.id.label_number);
        this.albumCover = (ImageView) this.findViewById(R.id.iv_album_cover);
        this.progressBar = (SeekBar) this.findViewById(R.id.sb_progress);
        this.progressBar.setOnSeekBarChangeListener(new MusicSeekListener(this));

        // Pads minutes and seconds to two digits for the time labels, so it must exist before the
        // first updateProgress.
        this.timeFormat = new DecimalFormat("00");

        this.findViewById(R.id.button_back).setOnClickListener(new MusicFinishClickListener(this));

        this.playButton = (ImageButton) this.findViewById(R.id.ib_play);
        this.playButton.setOnClickListener(new MusicPlayClickListener(this));

        this.findViewById(R.id.ib_rewind).setOnClickListener(new MusicPrevClickListener(this));

        this.findViewById(R.id.ib_forward).setOnClickListener(new MusicNextClickListener(this));

        this.shuffleButton = (ImageButton) this.findViewById(R.id.ib_shuffle);
        this.shuffleButton.setOnClickListener(new MusicShuffleClickListener(this));

        this.repeatButton = (ImageButton) this.findViewById(R.id.ib_repeat);

        this.repeatButton.setOnClickListener(new MusicRepeatClickListener(this));

        // Draws the player's current state once, before the listener is registered in onResume.
        this.updatePlayButton();
        this.updateRepeatButton();
        this.updateShuffleButton();
        this.updateTrackInfo();
        this.updateProgress();
        this.updateTrackNumber();

        this.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        this.gestureDetector = new GestureDetector(this.albumCover.getContext(), this.gestureListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistered while paused so player callbacks stop updating this screen's views.
        AudioPlayer.getInstance()
                .removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StorageManager.getApp().setCurrentActivity(this);
        // Registering again and redrawing catch up on any track or state change made while the
        // screen was paused.
        AudioPlayer.getInstance()
                .addListener(this);
        updateTrackInfo();
        updateTrackNumber();
        updatePlayButton();
        updateProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the gesture detector, and its result decides whether the event
        // counts as handled.
        return this.gestureDetector.onTouchEvent(event);
    }
}
