package com.beltevia.mobilelite.file;

import android.view.View;

/**
 * Passes the click to FileInfoActivity.shareFile; the view is not used.
 */
final class InfoActionClickListener2 implements View.OnClickListener {
   final FileInfoActivity activity;


   InfoActionClickListener2(FileInfoActivity paramFileInfoActivity) {
      this.activity = paramFileInfoActivity;
   }

   @Override
   public final void onClick(View paramView) {
      this.activity.shareFile();
   }
}
