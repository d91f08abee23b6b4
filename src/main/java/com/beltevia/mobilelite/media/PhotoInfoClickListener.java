/*
 * Click listener that shows photo details through the PhotoActivity it was built with.
 */
package com.beltevia.mobilelite.media;

import android.view.View;

final class PhotoInfoClickListener implements View.OnClickListener {

  final PhotoActivity activity;

  PhotoInfoClickListener(PhotoActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    activity.showInfo();
  }

}
