/*
 * Click listener that starts the photo slideshow through the PhotoActivity it was built with.
 */
package com.beltevia.mobilelite.media;

import android.view.View;

final class PhotoDialogClickListener implements View.OnClickListener {

  final PhotoActivity activity;

  PhotoDialogClickListener(PhotoActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    activity.startSlideshow();
  }

}
