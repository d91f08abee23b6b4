/*
 * Seek bar listener that sets the activity's seeking flag while the thumb is held and moves audio
 * playback only when the user lets go.
 */
package com.beltevia.mobilelite.media;

import android.widget.SeekBar;

import com.beltevia.mobilelite.music.AudioPlayer;

final class MusicSeekListener implements SeekBar.OnSeekBarChangeListener {

  final MusicActivity activity;

  MusicSeekListener(MusicActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {
    activity.seeking = true;
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {
    // The bar's progress goes to seekTo unscaled, so the bar's range must be in the player's
    // units.
    AudioPlayer.getInstance().seekTo(seekBar.getProgress());
    activity.seeking = false;
  }
}
