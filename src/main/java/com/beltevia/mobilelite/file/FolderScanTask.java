/*
 * Lists the subfolders of the folder on top of the picker's stack on a background thread and puts
 * them into the dialog's entries. WebDAV URIs go through WebDavClient, which also returns files,
 * so the non-folder entries are removed. Other URIs are read with File.listFiles. Both paths drop
 * hidden entries and sort before onPostExecute copies the result, clears loading and redraws.
 */
package com.beltevia.mobilelite.file;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.beltevia.mobilelite.listing.WebDavClient;
import com.beltevia.mobilelite.storage.FileEntry;
import com.beltevia.mobilelite.storage.StorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

final class FolderScanTask extends AsyncTask {
    final FolderPickerDialog dialog;

    FolderScanTask(FolderPickerDialog pickerDialog) {
        this.dialog = pickerDialog;
    }

    private static void scanDirectory(String path, List<FileEntry> entries) {
        File[] files = new File(path).listFiles();
        // listFiles gives null when the path is not a directory or cannot be read, which leaves
        // the list empty.
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (file.isDirectory()) {
                    FileEntry entry = new FileEntry();
                    entry.isDirectory = file.isDirectory();
                    entry.size = file.length();
                    entry.modified = new Date(file.lastModified());
                    entry.name = name;
                    entries.add(entry);
                }
            }
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        List entries = new ArrayList();
        LocationEntry location = this.dialog.stack.get(-1 + this.dialog.stack.size());
        if (TextUtils.equals(location.uri.getScheme(), "webdav")) {
            new WebDavClient().list(location.uri, entries, false);
            // only folders can be a destination
            List files = new ArrayList();
            // Non-folders are gathered first and removed afterwards, because removing inside the
            // for-each loop would throw ConcurrentModificationException.
            for (FileEntry entry : (List<FileEntry>) entries) {
                if (!entry.isDirectory) {
                    files.add(entry);
                }
            }
            entries.removeAll(files);
        } else {
            entries.clear();
            scanDirectory(location.uri.getPath(), entries);
        }
        StorageManager.removeHiddenEntries(entries);
        Collections.sort(entries);
        return entries;
    }

    @Override
    protected final void onPostExecute(Object result) {
        List entries = (List) result;
        super.onPostExecute(entries);
        this.dialog.entries.clear();
        this.dialog.entries.addAll(entries);
        // Cleared here on the UI thread, so the next back, item or load call is accepted again.
        this.dialog.loading = false;
        this.dialog.adapter.notifyDataSetChanged();
    }
}
