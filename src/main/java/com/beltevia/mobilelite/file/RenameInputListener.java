package com.beltevia.mobilelite.file;

import com.beltevia.mobilelite.view.TextInputListener;

/**
 * Forwards the submitted name to FileInfoActivity.access$3200 unchanged, with no check for empty
 * or unchanged text.
 */
final class RenameInputListener implements TextInputListener {
   final RenameClickListener activity;


   RenameInputListener(RenameClickListener paramRenameClickListener) {
      this.activity = paramRenameClickListener;
   }

   @Override
   public final void onInputSubmitted(String paramString) {
      FileInfoActivity.access$3200(this.activity.activity, paramString);
   }
}
