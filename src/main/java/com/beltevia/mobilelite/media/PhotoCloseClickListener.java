/*
 * Click listener that closes the photo screen by finishing its PhotoActivity.
 */
package com.beltevia.mobilelite.media;

import android.view.View;

final class PhotoCloseClickListener implements View.OnClickListener {

  final PhotoActivity activity;

  PhotoCloseClickListener(PhotoActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    activity.finish();
  }

}
