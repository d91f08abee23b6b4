/*
 * Gesture listener that raises or lowers the music stream volume on vertical flings. onDown reads
 * the current and maximum volume and sets the step, and a fling then changes that cached volume,
 * so each gesture starts from the value read at its touch-down.
 */
package com.beltevia.mobilelite.media;

import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.MotionEvent;

final class MusicVolumeGestureListener implements GestureDetector.OnGestureListener {

  final MusicActivity activity;

  /**
   * Volume values cached by onDown and updated by onFling.
   */
  private int volumeStep;
  private int currentVolume;
  private int maxVolume;

  MusicVolumeGestureListener(MusicActivity activity) {
    this.activity = activity;
  }

  @Override
  public final boolean onDown(MotionEvent motionEvent) {
    maxVolume = activity.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    currentVolume = activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    // Integer division: a maximum of 15 gives a step of 1, and a maximum below 10 gives 0, so
    // flings then leave the volume as it is.
    volumeStep = maxVolume / 10;
    return true;
  }

  @Override
  public final void onShowPress(MotionEvent motionEvent) {
  }

  @Override
  public final boolean onSingleTapUp(MotionEvent motionEvent) {
    return false;
  }

  @Override
  public final boolean onScroll(MotionEvent first, MotionEvent second, float distanceX,
      float distanceY) {
    return true;
  }

  @Override
  public final void onLongPress(MotionEvent motionEvent) {

  }

  @Override
  public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    float x = Math.abs(velocityX);
    float y = Math.abs(velocityY);

    // A vertical fling raises (upwards) or lowers (downwards) the music volume by one step
    if (y > x) {
      // Negative velocityY is an upward fling; results are clamped to 0 through maxVolume, so with
      // a maximum of 15 and a volume of 15 an upward fling stays at 15.
      if (velocityY < 0) {
        currentVolume += volumeStep;
        if (currentVolume > maxVolume) currentVolume = maxVolume;
        // FLAG_SHOW_UI makes the system show its volume panel.
        activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_SHOW_UI);
      }
      else {
        currentVolume -= volumeStep;
        if (currentVolume < 0) currentVolume = 0;
        activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_SHOW_UI);
      }
    }

    return true;
  }
}
