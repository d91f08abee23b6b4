package com.beltevia.mobilelite.file;

import android.view.View;

/**
 * Passes the click to FileInfoActivity.shareFile; the view is not used.
 */
final class InfoShareClickListener implements View.OnClickListener {
   final FileInfoActivity activity;


   InfoShareClickListener(FileInfoActivity infoActivity) {
      this.activity = infoActivity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.shareFile();
   }
}
