package com.beltevia.mobilelite.file;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row in FolderPickerListAdapter, kept in the row's tag.
 */
final class ListItemViewHolder {
    ImageView actionView;
    final FolderPickerListAdapter adapter;
    ImageView iconView;
    TextView subtitleView;
    TextView titleView;

    ListItemViewHolder(FolderPickerListAdapter folderAdapter) {
        this.adapter = folderAdapter;
    }
}
