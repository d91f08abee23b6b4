/*
 * Gesture listener that changes the music stream volume with vertical flings and toggles the
 * activity's controls on a single tap. onDown reads the current and maximum volume, so each fling
 * steps from the level read at the start of its gesture by a tenth of the maximum, clamped to 0
 * and the maximum, and shows the system volume UI. Horizontal flings, scrolls and long presses
 * change nothing.
 */
package com.beltevia.mobilelite.media;

import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.MotionEvent;

final class VolumeGestureListener implements GestureDetector.OnGestureListener {
	final VideoActivity activity;
	
	private int maxVolume;
	private int currentVolume;
	private int volumeStep;

	VolumeGestureListener(VideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onDown(MotionEvent e) {
		this.maxVolume = activity.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		this.currentVolume = activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Integer division: a maximum of 15 gives a step of 1, and a maximum below 10 gives 0, so
		// flings then leave the volume unchanged.
		this.volumeStep = this.maxVolume / 10;
		
		return true;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		float absX = Math.abs(velocityX);
		float absY = Math.abs(velocityY);
		
		// A mostly vertical fling changes the volume: upwards raises it, downwards lowers it.
		if (absY > absX) {
			if (velocityY < 0) {
				this.currentVolume += this.volumeStep;
				if (this.currentVolume > this.maxVolume) {
					this.currentVolume = this.maxVolume;
				}
				activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.currentVolume, AudioManager.FLAG_SHOW_UI);
			} else {
				this.currentVolume -= this.volumeStep;
				if (this.currentVolume < 0) {
					this.currentVolume = 0;
				}
				activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.currentVolume, AudioManager.FLAG_SHOW_UI);
			}
		}
		
		return true;
	}

	@Override
	public final void onLongPress(MotionEvent e) {
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public final void onShowPress(MotionEvent e) {
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		activity.toggleControls();
		return true;
	}

}
