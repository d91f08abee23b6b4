/*
 * Click listener that toggles playback through the MusicActivity it was built with.
 */
package com.beltevia.mobilelite.media;

import android.view.View;

final class MusicPlayClickListener implements View.OnClickListener {

  final MusicActivity activity;

  MusicPlayClickListener(MusicActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    activity.togglePlayback();
  }
}
