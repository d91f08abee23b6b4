/*
 * Tracks list scrolling for the explorer. While a fling runs it marks the explorer busy. Once
 * scrolling settles into touch or idle, it clears the flag and queues the URIs of the cells on
 * screen with MediaCache, built from folder entries in Files mode and from media items otherwise.
 */
package com.beltevia.mobilelite.file;

import android.net.Uri;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.beltevia.mobilelite.media.MediaCache;
import com.beltevia.mobilelite.storage.MediaCategory;
import com.beltevia.mobilelite.storage.StorageManager;

import java.util.ArrayList;
import java.util.List;

final class FileExplorerScrollListener implements OnScrollListener {
    final FileExplorerView explorer;

    FileExplorerScrollListener(FileExplorerView e) {
        explorer = e;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int state) {
        // 2 is AbsListView's fling state; idle (0) and touch scroll (1) both take the else branch.
        if (state == 2) {
            explorer.busy = true;
        } else {
            explorer.busy = false;
            final int count = explorer.gridView.getChildCount();
            final List<Uri> sync = new ArrayList<Uri>();
            for (int i = 0; i < count; ++i) {
                final ExplorerViewHolder vh = (ExplorerViewHolder) explorer.gridView.getChildAt(i).getTag();
                Uri uri = null;
                if (explorer.category == MediaCategory.Files) {
                    // A holder's stored index can point past the end after the list shrinks, so
                    // such indexes are skipped instead of read.
                    if (vh.entry.second < explorer.files.size()) {
                        uri = StorageManager.appendEntry(explorer.currentFolderUri, explorer.files.get(vh.entry.second));
                    }
                } else if (vh.entry.second < explorer.mediaItems.size()) {
                    uri = explorer.mediaItems.get(vh.entry.second).uri;
                }
                if (uri != null) {
                    sync.add(uri);
                }
            }
            // This runs even when no URI was gathered, so an empty list may be enqueued.
            MediaCache.getInstance().enqueueUris(sync);
        }
    }
}
