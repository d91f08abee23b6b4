package com.beltevia.mobilelite.file;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row in FolderListAdapter2, kept in the row's tag.
 */
final class ListItemViewHolder {
    ImageView actionView;
    final FolderListAdapter2 adapter;
    ImageView iconView;
    TextView subtitleView;
    TextView titleView;

    ListItemViewHolder(FolderListAdapter2 folderAdapter) {
        this.adapter = folderAdapter;
    }
}
