/*
 * Click listener that asks the MusicActivity it was built with to play the previous track.
 */
package com.beltevia.mobilelite.media;

import android.view.View;

final class MusicPrevClickListener implements View.OnClickListener {

  final MusicActivity activity;

  MusicPrevClickListener(MusicActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    activity.playPrevious();
  }
}
