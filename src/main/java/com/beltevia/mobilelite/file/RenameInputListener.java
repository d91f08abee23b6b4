package com.beltevia.mobilelite.file;

import com.beltevia.mobilelite.view.TextInputListener;

/**
 * Forwards the submitted name to FileInfoActivity.renameFile unchanged, with no check for empty
 * or unchanged text.
 */
final class RenameInputListener implements TextInputListener {
   final RenameClickListener activity;


   RenameInputListener(RenameClickListener paramRenameClickListener) {
      this.activity = paramRenameClickListener;
   }

   @Override
   public final void onInputSubmitted(String paramString) {
      this.activity.activity.renameFile(paramString);
   }
}
