package com.beltevia.mobilelite.file;

import android.view.View;

/**
 * Passes the click to FileInfoActivity.copyFile; the view is not used.
 */
final class InfoActionClickListener1 implements View.OnClickListener {
   final FileInfoActivity activity;


   InfoActionClickListener1(FileInfoActivity paramFileInfoActivity) {
      this.activity = paramFileInfoActivity;
   }

   @Override
   public final void onClick(View paramView) {
      this.activity.copyFile();
   }
}
