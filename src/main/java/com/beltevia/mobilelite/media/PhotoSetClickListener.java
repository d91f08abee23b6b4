package com.beltevia.mobilelite.media;

import android.view.View;

/**
 * Copies the current photo to a folder the user picks.
 */
final class PhotoSetClickListener implements View.OnClickListener {

  final PhotoActivity activity;

  PhotoSetClickListener(PhotoActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    activity.copyPhoto();
  }

}
