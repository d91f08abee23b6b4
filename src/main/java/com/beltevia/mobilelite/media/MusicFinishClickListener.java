/*
 * Click listener that closes the music screen by finishing its MusicActivity.
 */
package com.beltevia.mobilelite.media;

import android.view.View;

final class MusicFinishClickListener implements View.OnClickListener {

  final MusicActivity activity;

  MusicFinishClickListener(MusicActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    activity.finish();
  }
}
