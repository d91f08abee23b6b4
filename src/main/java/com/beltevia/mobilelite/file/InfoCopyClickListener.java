package com.beltevia.mobilelite.file;

import android.view.View;

/**
 * Passes the click to FileInfoActivity.copyFile; the view is not used.
 */
final class InfoCopyClickListener implements View.OnClickListener {
   final FileInfoActivity activity;


   InfoCopyClickListener(FileInfoActivity infoActivity) {
      this.activity = infoActivity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.copyFile();
   }
}
