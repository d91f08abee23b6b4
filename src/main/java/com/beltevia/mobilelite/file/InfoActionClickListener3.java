package com.beltevia.mobilelite.file;

import android.view.View;

/**
 * Passes the click to FileInfoActivity.deleteFile; the view is not used.
 */
final class InfoActionClickListener3 implements View.OnClickListener {
   final FileInfoActivity activity;


   InfoActionClickListener3(FileInfoActivity paramFileInfoActivity) {
      this.activity = paramFileInfoActivity;
   }

   @Override
   public final void onClick(View paramView) {
      this.activity.deleteFile();
   }
}
