/*
 * Click listener that switches shuffle mode through the MusicActivity it was built with.
 */
package com.beltevia.mobilelite.media;

import android.view.View;

final class MusicShuffleClickListener implements View.OnClickListener {

  final MusicActivity activity;

  MusicShuffleClickListener(MusicActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    activity.toggleShuffle();
  }
}
