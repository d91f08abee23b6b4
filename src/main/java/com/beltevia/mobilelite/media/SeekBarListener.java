/*
 * Tracks seek bar drags for the activity: userSeeking is true while the thumb is held, and
 * releasing it seeks the media player to the bar's progress.
 */
package com.beltevia.mobilelite.media;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final VideoActivity activity;
	
	SeekBarListener(VideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		activity.userSeeking = true;
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// The seek is applied only while playing; a release when paused just clears the flag.
		if (activity.mediaPlayer.isPlaying()) {
			activity.mediaPlayer.seekTo(seekBar.getProgress());
		}
		activity.userSeeking = false;
	}

}
