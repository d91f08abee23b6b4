/*
 * Handles the picker's copy button. With a folder open, it reports the top folder's URI to the
 * listener with move set to false and dismisses the dialog. On the location list it does nothing.
 */
package com.beltevia.mobilelite.file;

import android.view.View;

final class FolderPickerCopyClickListener implements View.OnClickListener {
    final FolderPickerDialog dialog;

    FolderPickerCopyClickListener(FolderPickerDialog pickerDialog) {
        this.dialog = pickerDialog;
    }

    @Override
    public final void onClick(View view) {
        if (this.dialog.stack.size() != 0) {
            LocationEntry folder = this.dialog.stack.get(-1 + this.dialog.stack.size());
            if (this.dialog.listener != null) {
                this.dialog.listener.onFolderChosen(folder.uri, false);
            }
            this.dialog.dismiss();
        }
    }
}
