/*
 * Click listener that finishes the FileInfoActivity it was given; the clicked view is ignored.
 */
package com.beltevia.mobilelite.file;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
   final FileInfoActivity activity;


   FinishClickListener(FileInfoActivity infoActivity) {
      this.activity = infoActivity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.finish();
   }
}
