/*
 * A compound view that connects an inflated player layout to the shared AudioPlayer instance. Taps
 * and bar drags call methods on the player. AudioPlayerHandler callbacks read the player's state
 * and push it back into the title, the time labels, the position bar and the button icons.
 * onFinishInflate fills every child field and attaches the listeners, so it must run before any
 * callback arrives. The seeking flag is shared between the position bar's listener and the
 * progress callback.
 */
package com.beltevia.mobilelite.music;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beltevia.mobilelite.R;

import java.text.DecimalFormat;

public class MusicPlayerView extends LinearLayout implements AudioPlayerHandler {
	TextView title;
	TextView currentTime;
	TextView remainTime;
	
	SeekBar seekBar;
	SeekBar volumeBar;
	
	ImageButton buttonPrev;
	ImageButton buttonNext;
	ImageButton buttonShuffle;
	ImageButton buttonRepeat;
	ImageButton buttonPlay;

	/**
	 * True while the user drags the position bar; audioPlayerUpdateProgress then leaves the bar
	 * alone, so the thumb is not pulled away from the finger.
	 */
	boolean seeking;
	private DecimalFormat df;
	
	public MusicPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Pads each part of a time to two digits, so 5 minutes and 3 seconds reads as 05:03.
		df = new DecimalFormat("00");
		
		title = (TextView) findViewById(R.id.label_song_title);
		currentTime = (TextView) findViewById(R.id.label_played_time);
		remainTime = (TextView) findViewById(R.id.label_remain_time);
		
		buttonPlay = (ImageButton) findViewById(R.id.button_play);
		buttonNext = (ImageButton) findViewById(R.id.button_next_song);
		buttonPrev = (ImageButton) findViewById(R.id.button_prev_song);
		buttonShuffle = (ImageButton) findViewById(R.id.button_shuffle);
		buttonRepeat = (ImageButton) findViewById(R.id.button_repeat);
		
		seekBar = (SeekBar) findViewById(R.id.music_seekbar);
		volumeBar = (SeekBar) findViewById(R.id.volume_seekbar);
		
		seekBar.setOnSeekBarChangeListener(onSeek);
		volumeBar.setOnSeekBarChangeListener(onVolumeChanged);
		
		buttonPlay.setOnClickListener(onPlayOrPause);
		buttonPrev.setOnClickListener(onPrevSong);
		buttonNext.setOnClickListener(onNextSong);
		buttonRepeat.setOnClickListener(onRepeat);
		buttonShuffle.setOnClickListener(onShuffle);
		
		// Volume progress is a percentage: onVolumeChanged maps it to the player's 0 to 1 range,
		// and updateVolume maps it back.
		volumeBar.setMax(100);
	}
	
	private OnClickListener onNextSong = new OnClickListener() {
		@Override
		public void onClick(View view) {
			AudioPlayer.getInstance().playNext(true);
		}
	};
	
	private OnClickListener onPrevSong = new OnClickListener() {
		@Override
		public void onClick(View view) {
			AudioPlayer.getInstance().prevSong(true);
		}
	};
	
	private OnClickListener onPlayOrPause = new OnClickListener() {
		@Override
		public void onClick(View view) {
			AudioPlayer.getInstance().togglePlayPause();
		}
	};
	
	private SeekBar.OnSeekBarChangeListener onVolumeChanged = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
		
		@Override
		public void onProgressChanged(SeekBar theSeekBar, int progress, boolean is_from_user) {
			// is_from_user is not checked, so progress set from code, such as by updateVolume,
			// also reaches the player; 40 becomes 0.4.
			int progress_ = theSeekBar.getProgress();
			float volume = progress_ / 100f;
			AudioPlayer.getInstance().setVolumne(volume);
		}
	};
	
	private SeekBar.OnSeekBarChangeListener onSeek = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			seeking = true;
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The player seeks only once, when the drag ends, not on every move; progress uses the
			// same units as the max taken from getDuration.
			int position = seekBar.getProgress();
			AudioPlayer.getInstance().seekTo(position);
			seeking = false;
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			
		}
	};
	
	private OnClickListener onShuffle = new OnClickListener() {
		@Override
		public void onClick(View v) {
			AudioPlayer player = AudioPlayer.getInstance();
			player.setShuffle(!player.isShuffle());
			updateShuffleState();
		}
	};
	
	private OnClickListener onRepeat = new OnClickListener() {
		@Override
		public void onClick(View v) {
			AudioPlayer player = AudioPlayer.getInstance();
			
			int repeat = player.getRepeatMode();
			// Cycles OFF -> ALL -> SINGLE -> OFF. Any other value falls back to OFF.
			int newRepeat = RepeatMode.OFF;
			if (repeat == RepeatMode.OFF) {
				newRepeat = RepeatMode.ALL;
			}
			if (repeat == RepeatMode.ALL) {
				newRepeat = RepeatMode.SINGLE;
			}
			if (repeat == RepeatMode.SINGLE) {
				newRepeat = RepeatMode.OFF;
			}
			// The icon is refreshed by reading the mode back from the player, not from newRepeat.
			player.setRepeatMode(newRepeat);
			updateRepeatState();
		}
	};
	
	public void updateVolume() {
		float volume = AudioPlayer.getInstance().getVolume();
		Log.d("View", "" + volume);
		// Truncates, so 0.755 gives 75; setProgress fires onVolumeChanged when the value changes,
		// which sends 0.75 back to the player.
		int progress = (int) (volume * 100.0);
		volumeBar.setProgress(progress);
	}
	
	private void updateShuffleState() {
		if (AudioPlayer.getInstance().isShuffle()) {
			buttonShuffle.setImageResource(R.drawable.tool_shuffle_active);
		} else {
			buttonShuffle.setImageResource(R.drawable.tool_shuffle);
		}
	}
	
	private void updateRepeatState() {
		AudioPlayer player = AudioPlayer.getInstance();
		int repeat = player.getRepeatMode();
		// Separate checks: a mode other than these three leaves the current icon as it is.
		if (repeat == RepeatMode.OFF) {
			buttonRepeat.setImageResource(R.drawable.tool_repeat);
		}
		if (repeat == RepeatMode.ALL) {
			buttonRepeat.setImageResource(R.drawable.tool_repeat_all);
		}
		if (repeat == RepeatMode.SINGLE) {
			buttonRepeat.setImageResource(R.drawable.tool_repeat_one);
		}
	}
	
	@Override
	public void audioPlayerUpdateMetaInfo() {
		AudioPlayer player = AudioPlayer.getInstance();
		
        title.setText(player.getTitle());
        // Resets the labels and the bar for a new track; the bar's max becomes the duration, so
        // progress can take raw positions directly.
        currentTime.setText("00:00");
        remainTime.setText("-00:00");
        seekBar.setProgress(0);
        seekBar.setMax(player.getDuration());
	}

	@Override
	public void audioPlayerStateChanged() {
		AudioPlayer player = AudioPlayer.getInstance();
		// Any state other than PLAYING shows the play icon.
		if (player.getState() == PlaybackState.PLAYING) {
			buttonPlay.setImageResource(R.drawable.tool_pause);
		} else {
			buttonPlay.setImageResource(R.drawable.tool_play);
		}
	}

	@Override
	public void audioPlayerUpdateProgress() {
		AudioPlayer player = AudioPlayer.getInstance();
		int sec = player.getPosition();
		if (!seeking) {
			seekBar.setProgress(sec);
		}
		// Positions are in milliseconds: at 125000 of 200000 this shows 02:05, then the remaining
		// 75 seconds show as -01:15.
		sec /= 1000;
		int min = sec / 60;
		sec = sec % 60;
		currentTime.setText(df.format(min) + ":" + df.format(sec));
		sec = (player.getDuration() - player.getPosition()) / 1000;
		min = sec / 60;
		sec = sec % 60;
		remainTime.setText("-" + df.format(min) + ":" + df.format(sec));
	}
}
