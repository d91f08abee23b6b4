/*
 * Click listener that switches repeat mode through the MusicActivity it was built with.
 */
package com.beltevia.mobilelite.media;

import android.view.View;

final class MusicRepeatClickListener implements View.OnClickListener {

  final MusicActivity activity;

  MusicRepeatClickListener(MusicActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    activity.toggleRepeat();
  }
}
