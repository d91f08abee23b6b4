/*
 * Item-click handler that maps the tapped position through the static FileExplorerView.itemAt and
 * hands the resulting item to the explorer's handleItemClick; the row view and the id are ignored.
 */
package com.beltevia.mobilelite.file;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

final class FileExplorerItemClickListener implements OnItemClickListener {
    final FileExplorerView explorer;

    FileExplorerItemClickListener(FileExplorerView e) {
        explorer = e;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View v, int index,
                                  long id) {
        explorer.handleItemClick(FileExplorerView.itemAt(index));
    }
}
