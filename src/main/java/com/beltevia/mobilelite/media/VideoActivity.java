/*
 * Plays one video full screen from a list of URIs passed in the intent, with auto-hiding controls,
 * seeking and optional subtitles. The MediaPlayer lives with the surface: surfaceCreated builds
 * and prepares it, onPrepared starts it at resumePosition, and surfaceDestroyed saves the position
 * and releases it, so a recreated surface resumes where playback stopped. Size reports from the
 * player and changed layouts reported by VideoView both lead to updateVideoLayout, which fits the
 * surface to the video's aspect ratio. updateProgress refreshes the seek bar, time labels, control
 * hiding and the subtitle cue, and a 500 ms timer runs from onCreate until onDestroy cancels it.
 */
package com.beltevia.mobilelite.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.file.FileOpener;
import com.beltevia.mobilelite.music.AudioPlayer;
import com.beltevia.mobilelite.music.PlaybackState;
import com.beltevia.mobilelite.storage.FileUtils;
import com.beltevia.mobilelite.storage.StorageManager;
import com.beltevia.mobilelite.view.Menu;
import com.beltevia.mobilelite.view.MenuItemData;
import com.beltevia.mobilelite.view.MenuItemSelectListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class VideoActivity extends ActionBarActivity implements OnInfoListener, OnPreparedListener, OnVideoSizeChangedListener, SurfaceHolder.Callback, TaskCallback, MenuItemSelectListener {
	
	private ProgressBar loadingBar;
	private GestureDetector gestureDetector;

	AudioManager audioManager;
	SurfaceView surfaceView;
	VideoView videoView;
	ImageButton playButton;
	ImageButton subButton;
	SeekBar seekBar;
	TextView remainTimeLabel;
	TextView playedTimeLabel;
	RelativeLayout topBar;
	RelativeLayout controlPanel;
	TextView subtitleLabel;
	MediaPlayer mediaPlayer;
	/**
	 * Pads minutes and seconds to two digits.
	 */
	private DecimalFormat timeFormat = new DecimalFormat("00");
	SurfaceHolder surfaceHolder;
	Uri currentUri;
	int index;
	/**
	 * Time of the last interaction in ms; a value of -1 turns off the three-second auto-hide.
	 */
	long lastTouchTime;
	Timer progressTimer = null;
	/**
	 * While this is true, updateProgress leaves the seek bar and the labels alone.
	 */
	boolean userSeeking;
	TouchPoint viewSize = new TouchPoint(this);
	/**
	 * Holds the width (x) and height (y) in pixels that the player reports for the video.
	 */
	TouchPoint videoSize = new TouchPoint(this);
	List<Uri> uriList;
	
	/**
	 * True from the moment a subtitle file is picked until refreshSubtitles, which blocks a second
	 * load in the meantime.
	 */
	boolean subtitleLoading = false;
	List<Uri> subtitleUris = new ArrayList<Uri>();
	SubtitleCue currentSubtitle;
	Menu subtitleMenu;
	
	/**
	 * Gates the cue lookup in updateProgress, and is cleared while a new file loads.
	 */
	boolean subtitlesShown = false;

	/**
	 * Playback position in ms, saved when the surface goes away and sought to once the player is
	 * prepared again; it is 0 on the first start.
	 */
	private int resumePosition = 0;

	private GestureDetector.OnGestureListener gestureListener = new VolumeGestureListener(this);
	
	Handler handler = new ProgressHandler(this);
	
	/**
	 * For example, position 3725000 ms → 3725 s → "1:02:05". With a duration of 4000000 ms, the
	 * remaining 275 s shows as "04:35". The hour part appears only when it is nonzero.
	 */
	private void updateTimeLabels(int currentPosition, int duration) {
		int seconds = currentPosition / 1000;
		int h = seconds / 3600;
		seconds %= 3600;
		int m = seconds / 60;
		int s = seconds % 60;
		if (h > 0) {
			playedTimeLabel.setText(h + ":" + timeFormat.format(m) + ":" + timeFormat.format(s));
		} else {
			playedTimeLabel.setText(timeFormat.format(m) + ":" + timeFormat.format(s));
		}
		seconds = (duration - currentPosition) / 1000;
		h = seconds / 3600;
		seconds %= 3600;
		m = seconds /  60;
		s = seconds %  60;
		if (h > 0) {
			remainTimeLabel.setText(h + ":" + timeFormat.format(m) + ":" + timeFormat.format(s));
		} else {
			remainTimeLabel.setText(timeFormat.format(m) + ":" + timeFormat.format(s));
		}
	}

	/**
	 * Opens the file info for the URI at the current index of the passed list.
	 */
	final void openCurrentFile() {
		Uri uri = uriList.get(index);
		FileOpener.openFileInfo(uri, this);
	}
	
	/**
	 * Called when a subtitle file has been loaded: the cue search starts over and another file can
	 * be picked.
	 */
	final void refreshSubtitles() {
		currentSubtitle = null;
		subtitleLoading = false;
		subtitleLabel.setText("");
	}

	final void updatePlayButton() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			playButton.setImageResource(R.drawable.ic_video_pause);
		} else {
			playButton.setImageResource(R.drawable.ic_video_play);
		}
	}

	/**
	 * Does nothing before a player exists. Resuming restarts the three-second auto-hide countdown.
	 */
	final void togglePlayback() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			} else {
				mediaPlayer.start();
				lastTouchTime = System.currentTimeMillis();
			}
			updatePlayButton();
		}
	}
	
	/**
	 * The field is cleared only when the menu is attached, so an unattached menu stays referenced.
	 */
	final void removeSubtitleMenu() {
		if (subtitleMenu != null && subtitleMenu.getParent() != null) {
			ViewGroup vg = (ViewGroup) subtitleMenu.getParent();
			vg.removeView(subtitleMenu);
			subtitleMenu = null;
		}
	}

	/**
	 * Does nothing when there are no subtitle files. An open menu is removed first so that two
	 * menus are never stacked.
	 */
	final void showSubtitleMenu() {
		if (subtitleUris.size() == 0) {
			return;
		}
		removeSubtitleMenu();

		subtitleMenu = new Menu(this);
		subtitleMenu.setListener(this);
		subtitleMenu.setMargins(-1, -1, StorageManager.scaleForDensity(4), StorageManager.scaleForDensity(60));
		subtitleMenu.setItemHeight(StorageManager.scaleForDensity(48));
		subtitleMenu.setItemWidth(StorageManager.scaleForDensity(240));

		// First entry turns subtitles off, the rest select a subtitle file by index
		ArrayList<MenuItemData> items = new ArrayList<MenuItemData>();
		// Item ids match the subtitleUris indices, and onMenuItemSelected reads -1 as "off".
		items.add(new MenuItemData(-1, StorageManager.getResourceString(R.string.off)));
		for (int i = 0; i < subtitleUris.size(); i++) {
			String name = StorageManager.getFileName(subtitleUris.get(i).getPath());
			items.add(new MenuItemData(i, name));
		}
		subtitleMenu.setItems(items);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		videoView.addView(subtitleMenu, params);
	}
	
	/**
	 * Controls count as visible when the top bar is visible. Hiding them turns auto-hide off, and
	 * showing them starts its three-second countdown.
	 */
	final void toggleControls() {
		boolean controlsVisible = topBar.getVisibility() == View.VISIBLE;

		if (controlsVisible) {
			topBar.setVisibility(View.GONE);
			controlPanel.setVisibility(View.GONE);
			lastTouchTime = -1;
		} else {
			topBar.setVisibility(View.VISIBLE);
			controlPanel.setVisibility(View.VISIBLE);
			lastTouchTime = System.currentTimeMillis();
		}
	}

	/**
	 * The field is set to null so that later calls do nothing and surfaceCreated builds a fresh
	 * player.
	 */
	private void releasePlayer() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}	
	}

	/**
	 * Nothing happens until the player has reported a nonzero size. The surface takes the full
	 * view width and a height from the aspect ratio; if that is too tall, it takes the full height
	 * instead. For example, a 1280×720 video in a 1920×1000 view gives 1920×1080, which is too
	 * tall, so the surface becomes 1777×1000, centred.
	 */
	private void updateVideoLayout() {
		if (videoSize.x == 0 || videoSize.y == 0) {
			return;
		}
		
		viewSize.x = videoView.getWidth();
		viewSize.y = videoView.getHeight();

		float videoAspectRatio = (float)videoSize.y / videoSize.x;

		int w = viewSize.x;
		int h = (int)(w * videoAspectRatio);

		if (h > viewSize.y) {
			h = viewSize.y;
			w = (int)(h / videoAspectRatio);
		}

		RelativeLayout.LayoutParams newLayout = new RelativeLayout.LayoutParams(w, h);

		newLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

		// The new size is applied through a runnable posted to the surface view.
		surfaceView.post(new LayoutParamsRunnable(this, newLayout));
	}

	/**
	 * Skips all work while there is no player, the user is dragging the seek bar, or playback is
	 * paused.
	 */
	final void updateProgress() {
		if (mediaPlayer == null || userSeeking || !mediaPlayer.isPlaying()) {
			return;
		}

		seekBar.setProgress(mediaPlayer.getCurrentPosition());
		updateTimeLabels(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());

		// Hide the controls after three seconds without interaction
		if (lastTouchTime > 0 && System.currentTimeMillis() - lastTouchTime > 3000) {
			lastTouchTime = -1;
			if (topBar.getVisibility() == View.VISIBLE) {
				toggleControls();
			}
		}

		if (subtitlesShown) {
			long position = mediaPlayer.getCurrentPosition();

			// The current cue is kept while the position lies between its start and its end, so
			// the list is searched only once the cue expires.
			if (currentSubtitle != null) {
				long start = currentSubtitle.startMs;
				long end = currentSubtitle.durationMs + start;
				if (start > position || end < position) {
					currentSubtitle = null;
				}
			}

			if (currentSubtitle == null) {
				SubtitleCue found = null;
				for (SubtitleCue cue : SubtitleLoader.getInstance().cues) {
					long start = cue.startMs;
					long end = cue.durationMs + start;
					// A cue is picked up to 200 ms before it starts
					if (start - 200 <= position && position <= end) {
						found = cue;
						break;
					}
				}
				currentSubtitle = found;
			}

			if (currentSubtitle != null) {
				subtitleLabel.setText(currentSubtitle.text);
			} else {
				subtitleLabel.setText("");
			}
		}
	}
	
	@Override
	public final void onFinished() {
		updateVideoLayout();
	};
	
	@Override
	public final void onMenuItemSelected(MenuItemData item) {
		removeSubtitleMenu();
		
		if (item.itemId < 0) {
			SubtitleLoader.getInstance().cues.clear();			
			currentSubtitle = null;
			subtitleLabel.setText("");
		} else {
			Uri u = subtitleUris.get(item.itemId);
			
			if (!subtitleLoading) {
				subtitleLoading = true;
				subtitlesShown = false;

				subtitleLabel.setText("");
				
				SubtitleLoadTask task = new SubtitleLoadTask(this);
				task.execute(u);
			}
		}	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoView = (VideoView)getLayoutInflater().inflate(R.layout.activity_video, null);
		setContentView(videoView);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Pauses music that is playing so it does not play over the video.
		if (AudioPlayer.getInstance().getState() == PlaybackState.PLAYING) {
			AudioPlayer.getInstance().togglePlayPause();
		}
		videoView.setLayoutListener(this);

		// The intent must carry a "urls" list and an "index" into it; currentUri is the entry at
		// that index.
		uriList = (List<Uri>)getIntent().getExtras().get("urls");
		index = getIntent().getExtras().getInt("index");
		currentUri = uriList.get(index);
		
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		playButton = (ImageButton) findViewById(R.id.button_play);
		subButton = (ImageButton) findViewById(R.id.button_sub);
		seekBar = (SeekBar) findViewById(R.id.sb_progress);
		topBar = (RelativeLayout) findViewById(R.id.rl_top);
		controlPanel = (RelativeLayout) findViewById(R.id.rl_control_panel);
		playedTimeLabel = (TextView) findViewById(R.id.label_played_time);
		remainTimeLabel = (TextView) findViewById(R.id.label_remain_time);
		subtitleLabel = (TextView) findViewById(R.id.label_subtitle);
		loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
			
		loadingBar.setVisibility(View.VISIBLE);
		
		FileUtils.setButtonImage(subButton, R.drawable.ic_video_sub_on, R.drawable.ic_video_sub_off);
		
		seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
		
		findViewById(R.id.button_back).setOnClickListener(new FinishClickListener(this));
		findViewById(R.id.button_info).setOnClickListener(new AudioClickListener(this));
		
		seekBar.setProgress(0);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
	
		playButton.setOnClickListener(new PlayClickListener(this));

		// Auto-hide stays off until onPrepared or togglePlayback sets a time.
		lastTouchTime = -1;
		progressTimer = new Timer();
		// The task first runs immediately, then every 500 ms, on the timer's own background
		// thread.
		progressTimer.schedule(new ProgressTimerTask(this), 0, 500);

		subButton.setEnabled(false);
		subButton.setOnClickListener(new SubtitleClickListener(this));
		
		SubtitleSearchTask sst = new SubtitleSearchTask(this);
		sst.execute();
		
		surfaceView = (SurfaceView)findViewById(R.id.surfaceView);
	    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		gestureDetector = new GestureDetector(this, gestureListener);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();		
		// Cancelling stops further runs of the scheduled task, and purge drops it from the timer's
		// queue.
		progressTimer.cancel();
		progressTimer.purge();
		releasePlayer();
	}

	@Override
	public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
		return false;
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// The seek bar's range is the duration in ms, which matches the positions that
		// updateProgress sets.
		seekBar.setMax(mediaPlayer.getDuration());
		
		loadingBar.setVisibility(View.GONE);
		
		mediaPlayer.start();
		// Seeks after starting to the saved position, which is 0 on the first play.
		mediaPlayer.seekTo(resumePosition);

		lastTouchTime = System.currentTimeMillis();
		updateTimeLabels(resumePosition, this.mediaPlayer.getDuration());
		updatePlayButton();

	}

	@Override
	protected void onResume() {
		super.onResume();
		StorageManager.getApp().setCurrentActivity(this);
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
		videoSize.x = width;
		videoSize.y = height;
		updateVideoLayout();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A player is built only when none exists. A file URI plays from its path, and any other
		// scheme goes through resolveWebdavUri. A failure to set the source is printed, and the
		// display is still attached afterwards.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnInfoListener(this);
			mediaPlayer.setScreenOnWhilePlaying(true);
			try {
				if (TextUtils.equals("file", currentUri.getScheme())) {
					mediaPlayer.setDataSource(currentUri.getPath());
				} else {
					Uri actualUri = StorageManager.getInstance().resolveWebdavUri(currentUri);
					mediaPlayer.setDataSource(this, actualUri);
				}
				mediaPlayer.prepareAsync();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		surfaceHolder = holder;
		mediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mediaPlayer != null) {
			// The position is saved before release so that the next surfaceCreated resumes from
			// it.
			resumePosition = mediaPlayer.getCurrentPosition();
		}
		releasePlayer();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// All touches go to the gesture detector, which uses VolumeGestureListener.
		return  gestureDetector.onTouchEvent(event);

	}
}
