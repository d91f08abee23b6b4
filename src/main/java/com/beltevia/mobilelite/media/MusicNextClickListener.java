/*
 * Click listener that asks its MusicActivity to play the next track.
 */
package com.beltevia.mobilelite.media;

import android.view.View;

final class MusicNextClickListener implements View.OnClickListener {

  final MusicActivity activity;

  MusicNextClickListener(MusicActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    activity.playNext();
  }
}
