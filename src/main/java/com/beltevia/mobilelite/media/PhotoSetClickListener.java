package com.beltevia.mobilelite.media;

import android.view.View;

/**
 * Sets the current photo as the wallpaper.
 */
final class PhotoSetClickListener implements View.OnClickListener {

  final PhotoActivity activity;

  PhotoSetClickListener(PhotoActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    activity.setAsWallpaper();
  }

}
