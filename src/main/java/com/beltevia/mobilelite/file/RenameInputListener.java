package com.beltevia.mobilelite.file;

import com.beltevia.mobilelite.view.TextInputListener;

/**
 * Forwards the submitted name to FileInfoActivity.renameFile unchanged, with no check for empty
 * or unchanged text.
 */
final class RenameInputListener implements TextInputListener {
   final RenameClickListener clickListener;


   RenameInputListener(RenameClickListener clickListener) {
      this.clickListener = clickListener;
   }

   @Override
   public final void onInputSubmitted(String newName) {
      this.clickListener.activity.renameFile(newName);
   }
}
