package com.beltevia.mobilelite.file;

import android.view.View;
import android.widget.AdapterView;

/**
 * Hands any long press to the explorer and ignores which row was pressed.
 */
final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final FileExplorerView explorer;

    ItemLongClickListener(FileExplorerView paramFileExplorerView) {
        this.explorer = paramFileExplorerView;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> paramAdapterView, View paramView, int paramInt,
            long paramLong) {
        this.explorer.startSelectMode();
        // Returning true consumes the long press, so no normal click follows.
        return true;
    }
}
