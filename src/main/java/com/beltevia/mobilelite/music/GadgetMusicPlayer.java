/*
 * Compact player widget that mirrors the shared AudioPlayer, showing the song title, a progress
 * bar and a play/pause button. It redraws when AudioPlayer or PlayerHandler call its
 * PlaybackListener methods. Child views are looked up in onFinishInflate, so the refresh methods
 * depend on that having run first; taps go to PlayPauseClickListener and OpenPlayerClickListener.
 */
package com.beltevia.mobilelite.music;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltevia.mobilelite.R;

public class GadgetMusicPlayer extends LinearLayout implements PlaybackListener {

	private ImageButton playButton;
	private TextView titleView;
	private ImageView albumCover;
	private ProgressBar progressBar;

	public GadgetMusicPlayer(Context context) {
		super(context);
	}

	public GadgetMusicPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public GadgetMusicPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("NewApi")
	public GadgetMusicPlayer(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	/**
	 * Duration and position are both in milliseconds, so the bar's max and progress share one
	 * scale; with no MediaPlayer both read 0.
	 */
	@Override
	public final void refreshSongInfo() {
		AudioPlayer player = AudioPlayer.getInstance();
		titleView.setText(player.getTitle());
		progressBar.setMax(player.getDuration());
		progressBar.setProgress(player.getPosition());
	}

	/**
	 * Every state except PLAYING, including LOADING, shows the play icon.
	 */
	@Override
	public final void refreshPlayButton() {
		if (AudioPlayer.getInstance().getState() == PlaybackState.PLAYING)
			playButton.setImageResource(R.drawable.ic_pause_lg);
		else
			playButton.setImageResource(R.drawable.ic_play_lg);
	}

	@Override
	public final void refreshProgress() {
		AudioPlayer player = AudioPlayer.getInstance();
		progressBar.setProgress(player.getPosition());
	}

	/**
	 * The layout must contain these four ids; a missing one leaves that view field null.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		titleView = (TextView) findViewById(R.id.gadget_title);
		albumCover = (ImageView) findViewById(R.id.gadget_album_cover);
		playButton = (ImageButton) findViewById(R.id.gadget_play);
		progressBar = (ProgressBar) findViewById(R.id.gadget_playing_progress);

		playButton.setOnClickListener(new PlayPauseClickListener(this));
		albumCover.setOnClickListener(new OpenPlayerClickListener(this));
	}

}
