/*
 * Starts select mode in the file explorer on any long press and returns true, which consumes the
 * event so no normal click follows.
 */
package com.beltevia.mobilelite.file;

import android.view.View;
import android.widget.AdapterView;

final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final FileExplorerView explorer;

    ItemLongClickListener(FileExplorerView explorerView) {
        this.explorer = explorerView;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position,
            long id) {
        this.explorer.startSelectMode();
        return true;
    }
}
