/*
 * Opens a row of the folder picker. On the location list it pushes the location's root and shows
 * the back icon and buttons; inside a folder it pushes the tapped subfolder. In both cases it then
 * starts a scan.
 */
package com.beltevia.mobilelite.file;

import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.beltevia.mobilelite.storage.StorageLocation;
import com.beltevia.mobilelite.storage.StorageManager;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    final FolderPickerDialog dialog;

    ItemClickListener(FolderPickerDialog pickerDialog) {
        this.dialog = pickerDialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!this.dialog.loading) {
            if (this.dialog.stack.size() == 0) {
                StorageLocation location = StorageManager.getInstance().locations.get(position);
                // Unexpanded locations, which the adapter draws gray, cannot be opened.
                if (!location.expanded) {
                    return;
                }
                this.dialog.stack.add(new LocationEntry(location.type, location.root));
                this.dialog.setSelectMode(false);
            } else {
                // The stored type comes from the location that owns the child URI, not from the
                // parent entry.
                Uri folderUri = StorageManager.appendEntry(this.dialog.stack.get(-1 + this.dialog.stack.size()).uri, this.dialog.entries.get(position));
                StorageLocation location = StorageManager.findLocationForUri(folderUri);
                this.dialog.stack.add(new LocationEntry(location.type, folderUri));
            }
            this.dialog.loadFolder();
        }
    }
}
