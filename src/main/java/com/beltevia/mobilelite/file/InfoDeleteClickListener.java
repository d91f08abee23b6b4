package com.beltevia.mobilelite.file;

import android.view.View;

/**
 * Passes the click to FileInfoActivity.deleteFile; the view is not used.
 */
final class InfoDeleteClickListener implements View.OnClickListener {
   final FileInfoActivity activity;


   InfoDeleteClickListener(FileInfoActivity infoActivity) {
      this.activity = infoActivity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.deleteFile();
   }
}
