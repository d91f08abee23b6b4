/*
 * Opens a one-field dialog for renaming the file shown by FileInfoActivity. The field starts with
 * the current file name from the activity's fileUri, with a hint and plain-text input, and the
 * done label is shown in upper case. On submit, RenameInputListener passes the text to the
 * activity's renameFile.
 */
package com.beltevia.mobilelite.file;

import android.text.InputType;
import android.view.View;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.storage.StorageManager;
import com.beltevia.mobilelite.view.SingleInputDialog;

final class RenameClickListener implements View.OnClickListener {
   final FileInfoActivity activity;


   RenameClickListener(FileInfoActivity infoActivity) {
      this.activity = infoActivity;
   }

   @Override
   public final void onClick(View view) {
      SingleInputDialog dialog = new SingleInputDialog(this.activity);
      dialog.input.setText(StorageManager.getFileName(this.activity.fileUri.getPath()));
      dialog.input.setHint("filename.ext");
      dialog.input.setInputType(InputType.TYPE_CLASS_TEXT);
      dialog.titleLabel.setText(R.string.file_name);
      dialog.subtitleLabel.setText(R.string.name);
      dialog.doneButton.setText(StorageManager.getResourceString(R.string.done).toUpperCase());
      dialog.setListener(new RenameInputListener(this));
      dialog.show();
   }
}
