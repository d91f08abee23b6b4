package com.beltevia.mobilelite.file;

import android.os.AsyncTask;

import com.beltevia.mobilelite.media.MediaCache;
import com.beltevia.mobilelite.media.MediaItem;
import com.beltevia.mobilelite.storage.StorageLocation;
import com.beltevia.mobilelite.storage.StorageManager;
import com.beltevia.mobilelite.storage.StorageType;

import java.util.ArrayList;
import java.util.List;

/**
 * Rebuilds the explorer's media list in the background for the current category, filtered by
 * storage location according to sortMode.
 */
final class FileFilterTask extends AsyncTask<Object, Void, Object> {

    final FileExplorerView explorer;

    FileFilterTask(FileExplorerView explorer) {
        super();
        this.explorer = explorer;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Returns a list of filtered media items
        explorer.mediaCache.clear();
        List<MediaItem> mediaItems = new ArrayList<MediaItem>();
        // mediaCache is refilled from the shared MediaCache only for Photo, Video or Music; any
        // other category leaves it empty, so the result is empty.
        switch (explorer.category) {
            case Photo:
                explorer.mediaCache.addAll(MediaCache.getInstance().pictureItems());
                break;
            case Video:
                explorer.mediaCache.addAll(MediaCache.getInstance().videoItems());
                break;
            case Audio:
                explorer.mediaCache.addAll(MediaCache.getInstance().audioItems());
                break;
            default:
                break;
        }
        // Then filter the media cache based on where each item is stored. explorer.mediaItems is
        // left to onPostExecute, because the adapter reads it on the UI thread.

        // sortMode 1 keeps every item, 2 keeps items whose storage type is in the first group
        // range, and 3 and 4 each keep a single group type. Any other value yields no items.
        switch (explorer.sortMode) {
            case 1:
                mediaItems.addAll(explorer.mediaCache);
                break;
            case 2:
                for (MediaItem item: explorer.mediaCache) {
                    StorageLocation storage = StorageManager.findLocationForUri(item.uri);
                    if (storage.type >= StorageType.FIRST_GROUP_START &&
                        storage.type <= StorageType.FIRST_GROUP_END) {
                        mediaItems.add(item);
                    }
                }
                break;
            case 3:
                for (MediaItem item: explorer.mediaCache) {
                    StorageLocation storage = StorageManager.findLocationForUri(item.uri);
                    if (storage.type == StorageType.SECOND_GROUP) {
                        mediaItems.add(item);
                    }
                }
                break;
            case 4:
                for (MediaItem item: explorer.mediaCache) {
                    StorageLocation storage = StorageManager.findLocationForUri(item.uri);
                    if (storage.type == StorageType.THIRD_GROUP) {
                        mediaItems.add(item);
                    }
                }
                break;
            default:
                break;
        }

        return (mediaItems);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Object result) {
        // The filtered list is copied into explorer.mediaItems on the UI thread, and the adapter
        // is notified after that.
        List<MediaItem> items = (List<MediaItem>)result;
        super.onPostExecute(result);
        // At this point, the media items have been filtered based on category
        // and storage location. Now just copy them to the media items list.
        explorer.mediaItems.clear();
        explorer.mediaItems.addAll(items);
        // Then update the adapter for the new items
        explorer.adapter.notifyDataSetChanged();
    }

}
