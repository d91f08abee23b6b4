/*
 * Lists the folder on top of the file picker activity's path stack on a background thread and
 * hands the sorted result back on the UI thread. loadFiles uses WebDavClient for webdav URIs and a
 * local directory listing otherwise, drops hidden entries and records a failure flag.
 * onPostExecute then refills the activity's two lists, clears its loading flag, redraws and shows
 * a toast if the listing failed.
 */
package com.beltevia.mobilelite.file;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.storage.FileEntry;
import com.beltevia.mobilelite.storage.FileUtils;
import com.beltevia.mobilelite.storage.StorageManager;
import com.beltevia.mobilelite.listing.ResultCode;
import com.beltevia.mobilelite.listing.WebDavClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class FolderLoadTask extends AsyncTask {
    final FilePickerActivity activity;
    private boolean failed;

    FolderLoadTask(FilePickerActivity pickerActivity) {
        this.activity = pickerActivity;
    }

    FolderLoadTask(FilePickerActivity pickerActivity, byte unused) {
        this(pickerActivity);
    }

    private List<FileEntry> loadFiles() {
        List entries = new ArrayList();
        try {
            // An empty path stack throws here, and the catch turns that into a failed listing with
            // no entries.
            Uri uri = this.activity.pathStack.get(-1 + this.activity.pathStack.size());
            if (TextUtils.equals(uri.getScheme(), "webdav")) {
                WebDavClient client = new WebDavClient();
                client.list(uri, entries, false);
                this.failed = client.status != ResultCode.SUCCESS;
            } else {
                FileUtils.listDirectory(uri.getPath(), entries, false);
                // A local folder counts as failed when it cannot be read, even though
                // listDirectory has already run.
                this.failed = !new File(uri.getPath()).canRead();
            }
            StorageManager.removeHiddenEntries(entries);
        } catch (Exception e) {
            // a failed listing still shows whatever was collected
            this.failed = true;
        }
        // Sorting happens after the catch, so partial results from a failed listing are ordered
        // too.
        Collections.sort(entries);
        return entries;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return loadFiles();
    }

    @Override
    protected final void onPostExecute(Object result) {
        List entries = (List) result;
        this.activity.folderItems.clear();
        this.activity.fileItems.clear();
        this.activity.folderItems.addAll(entries);
        // folderItems keeps every entry, while fileItems gets only the directories.
        for (FileEntry entry : (List<FileEntry>) entries) {
            if (entry.isDirectory) {
                this.activity.fileItems.add(entry);
            }
        }
        // Cleared before refreshLists so that the redraw sees the load as finished.
        this.activity.loading = false;
        this.activity.refreshLists();
        if (this.failed) {
            Toast.makeText(this.activity, R.string.cannot_list_folder, Toast.LENGTH_LONG).show();
        }
    }
}
