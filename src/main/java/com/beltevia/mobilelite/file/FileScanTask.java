/*
 * Lists the explorer's current folder on a background thread, through WebDavClient for webdav uris
 * and through the local file system otherwise. Hidden entries are then dropped and the rest
 * sorted. The listing is compared with a snapshot of explorer.files to see whether anything
 * changed, and non-folder Picture entries are queued on MediaCache along the way. A list is
 * returned only when the listing changed and the task's load time still equals
 * explorer.loadTimestamp; onPostExecute then swaps it into explorer.files, under the same lock as
 * the snapshot, and notifies the adapter.
 */
package com.beltevia.mobilelite.file;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.beltevia.mobilelite.listing.WebDavClient;
import com.beltevia.mobilelite.media.MediaCache;
import com.beltevia.mobilelite.storage.FileEntry;
import com.beltevia.mobilelite.storage.FileType;
import com.beltevia.mobilelite.storage.StorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Lists the current folder in the background
 */
final class FileScanTask extends AsyncTask<Long, Void, List<FileEntry>> {

    final FileExplorerView explorer;

    FileScanTask(FileExplorerView explorer) {
        this.explorer = explorer;
    }

    /**
     * A null from listFiles, as for a path that is not a readable folder, adds nothing. In the
     * call below recursive is false, so each entry is named by its plain file name and subfolders
     * are not entered.
     */
    private void listDirectory(String path, String prefix, List<FileEntry> files, boolean recursive) {
        File root = new File(path);
        File[] children = root.listFiles();
        if (children != null) {
            for (File f : children) {
                String name = f.getName();
                if (recursive) {
                    String fullPath = f.getPath();
                    name = fullPath.substring(prefix.length(), fullPath.length() - prefix.length());
                }
                FileEntry fe = new FileEntry();
                fe.isDirectory = f.isDirectory();
                fe.size = f.length();
                fe.modified = new Date(f.lastModified());
                fe.name = name;
                files.add(fe);
                if (recursive && f.isDirectory()) {
                    listDirectory(f.getAbsolutePath(), prefix, files, recursive);
                }
            }
        }
    }

    @Override
    protected final List<FileEntry> doInBackground(Long... params) {
        // List the current folder's contents
        List<FileEntry> files = new ArrayList<FileEntry>();
        // The caller passes the load time as the first argument; it is later compared with
        // explorer.loadTimestamp to drop results of superseded loads.
        long loadTime = params[0];
        List<FileEntry> result = null;
        try {
            if (TextUtils.equals(explorer.currentFolderUri.getScheme(), "webdav")) {
                WebDavClient client = new WebDavClient();
                client.list(explorer.currentFolderUri, files, false);
            } else {
                files.clear();
                listDirectory(explorer.currentFolderUri.getPath(), null, files, false);
            }
            StorageManager.removeHiddenEntries(files);
            Collections.sort(files);
            // Determine which entries actually changed
            boolean dirty = false;
            List<Uri> mediaUris = new ArrayList<Uri>();
            List<FileEntry> existing;
            // The copy is taken under the explorer.files lock, the same one onPostExecute holds
            // while replacing the list, so the comparison never sees a half-replaced list.
            synchronized (explorer.files) {
                existing = new ArrayList<FileEntry>(explorer.files);
            }
            // An entry counts as unchanged if an existing entry has the same name and the same
            // folder flag. Once one entry fails to match, further matching stops, but the media
            // uri collection continues for every entry.
            for (FileEntry entry : files) {
                // Store any media items
                if (!entry.isDirectory) {
                    FileType fileType = StorageManager.getFileType(entry.name);
                    // Only the Picture type is queued here; Picture_Ex and other media types are
                    // not.
                    if (fileType == FileType.Picture) {
                        Uri uri = StorageManager.appendEntry(explorer.currentFolderUri, entry);
                        mediaUris.add(uri);
                    }
                }
                // Check dirty
                if (!dirty) {
                    boolean matched = false;
                    for (FileEntry testEntry : existing) {
                        if (testEntry.isDirectory == entry.isDirectory && TextUtils.equals(testEntry.name, entry.name)) {
                            matched = true;
                            break;
                        }
                    }
                    if (!matched) {
                        // No matching entry, so the listing changed
                        dirty = true;
                    }
                }
            }
            // Enqueue the media uris (if any were found)
            if (mediaUris.size() > 0) {
                MediaCache.getInstance().enqueueUris(mediaUris);
            }
            // Matching by name only finds added entries, so a different count also marks the
            // listing dirty, covering removed ones. Example: 5 existing, 4 new, all matched, is
            // still dirty.
            if (files.size() == existing.size()) {
                // We still don't know what's dirty yet
                if (files.size() == 0) {
                    // An empty folder is always reported
                    dirty = true;
                }
            } else {
                // We already know that we're dirty
                dirty = true;
            }
            if (!dirty) {
                // Don't do anything in post execute
                result = null;
            } else {
                // Only deliver the result of the latest load
                if (loadTime == explorer.loadTimestamp) {
                    result = files;
                }
            }
        } catch (Exception e) {
            // Leave the result empty on failure
        }
        return (result);
    }

    @Override
    protected final void onPostExecute(List<FileEntry> files) {
        super.onPostExecute(files);
        // Null, whether from no change, a stale load or an exception, leaves the list untouched;
        // results are also dropped once the explorer is no longer attached.
        if (files != null && explorer.attached) {
            // Just copy them back in
            synchronized (explorer.files) {
                explorer.files.clear();
                explorer.files.addAll(files);
            }
            // Update the list
            explorer.adapter.notifyDataSetChanged();
        }
    }

}
