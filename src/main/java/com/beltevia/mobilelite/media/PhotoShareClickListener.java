/*
 * Click listener that shares the current photo through the PhotoActivity it was built with.
 */
package com.beltevia.mobilelite.media;

import android.view.View;

final class PhotoShareClickListener implements View.OnClickListener {

  final PhotoActivity activity;

  PhotoShareClickListener(PhotoActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    activity.sharePhoto();
  }

}
