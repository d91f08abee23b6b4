/*
 * Click listener that deletes the current photo through the PhotoActivity it was built with.
 */
package com.beltevia.mobilelite.media;

import android.view.View;

final class PhotoDeleteClickListener implements View.OnClickListener {

  final PhotoActivity activity;

  PhotoDeleteClickListener(PhotoActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    activity.deletePhoto();
  }

}
