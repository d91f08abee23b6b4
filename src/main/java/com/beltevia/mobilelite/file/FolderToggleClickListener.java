/*
 * Handles the folder-list toggle icon. It swaps the icon to the expand or collapse image according
 * to the activity's current foldersExpanded value, then has the activity toggle the list.
 */
package com.beltevia.mobilelite.file;

import android.view.View;
import android.widget.ImageView;

import com.beltevia.mobilelite.R;

final class FolderToggleClickListener implements View.OnClickListener {
    final FolderListAdapter owner;

    FolderToggleClickListener(FolderListAdapter folderAdapter) {
        owner = folderAdapter;
    }

    @Override
    public final void onClick(View view) {
        ImageView toggleIcon = (ImageView) view;
        if (owner.activity.foldersExpanded) {
            toggleIcon.setImageResource(R.drawable.ic_expand_folder);
        } else {
            toggleIcon.setImageResource(R.drawable.ic_collapse_folder);
        }
        owner.activity.toggleFolderList();
    }
}
