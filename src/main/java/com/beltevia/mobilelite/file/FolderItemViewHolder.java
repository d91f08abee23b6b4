/*
 * Holds the image and text views of one folder list row, tied to the FolderListAdapter that
 * created it.
 */
package com.beltevia.mobilelite.file;

import android.widget.ImageView;
import android.widget.TextView;

final class FolderItemViewHolder {
    ImageView actionView;
    ImageView iconView;
    final FolderListAdapter owner;
    TextView titleView;

    FolderItemViewHolder(FolderListAdapter folderAdapter) {
        this.owner = folderAdapter;
    }
}
