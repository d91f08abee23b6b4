package com.beltevia.mobilelite.file;

import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.beltevia.mobilelite.storage.StorageLocation;
import com.beltevia.mobilelite.storage.StorageManager;

/**
 * At the root, a row index picks a storage location. Deeper down, it picks a subfolder of the top
 * entry.
 */
final class ItemClickListener implements AdapterView.OnItemClickListener {
    final FolderPickerDialog dialog;

    ItemClickListener(FolderPickerDialog paramFolderPickerDialog) {
        this.dialog = paramFolderPickerDialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
        if (!this.dialog.loading) {
            if (this.dialog.stack.size() == 0) {
                StorageLocation localStorageLocation = (StorageLocation) StorageManager.getInstance().locations.get(paramInt);
                // Unexpanded locations, shown grayed, cannot be entered.
                if (!localStorageLocation.expanded) {
                    return;
                }
                LocationEntry localLocationEntry = new LocationEntry(localStorageLocation.type, localStorageLocation.root);
                this.dialog.stack.add(localLocationEntry);
                // Entering the first level reveals the back icon and the copy/move buttons.
                this.dialog.setSelectMode(false);
            } else {
                // The child URI is the top folder's URI with the clicked entry appended.
                Uri localUri = StorageManager.appendEntry(((LocationEntry) this.dialog.stack.get(-1 + this.dialog.stack.size())).uri, this.dialog.entries.get(paramInt));
                StorageLocation localStorageLocation = StorageManager.findLocationForUri(localUri);
                LocationEntry localLocationEntry = new LocationEntry(localStorageLocation.type, localUri);
                this.dialog.stack.add(localLocationEntry);
            }
            this.dialog.loadFolder();
        }
    }
}
