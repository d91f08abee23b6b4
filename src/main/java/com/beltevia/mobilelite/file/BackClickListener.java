/*
 * Handles the folder picker's back icon by popping the top folder from the dialog's stack, but
 * only while no scan is running.
 */
package com.beltevia.mobilelite.file;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    final FolderPickerDialog dialog;

    BackClickListener(FolderPickerDialog pickerDialog) {
        this.dialog = pickerDialog;
    }

    @Override
    public final void onClick(View view) {
        if (!this.dialog.loading) {
            if (this.dialog.stack.size() > 0) {
                this.dialog.stack.remove(-1 + this.dialog.stack.size());
            }
            // An empty stack means the root list of storage locations, which the adapter draws
            // without a scan, so a redraw is enough.
            if (this.dialog.stack.size() == 0) {
                this.dialog.setSelectMode(true);
                this.dialog.adapter.notifyDataSetChanged();
                return;
            }
            this.dialog.loadFolder();
        }
    }
}
