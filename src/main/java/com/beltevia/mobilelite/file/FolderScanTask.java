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

/**
 * Scans the top folder of the picker's stack on a background thread, keeping only directories.
 */
final class FolderScanTask extends AsyncTask {
    final FolderPickerDialog dialog;

    FolderScanTask(FolderPickerDialog paramFolderPickerDialog) {
        this.dialog = paramFolderPickerDialog;
    }

    /**
     * listFiles returns null for a non-directory or an unreadable path. The list is then left
     * unchanged.
     */
    private static void scanDirectory(String paramString, List<FileEntry> paramList) {
        File[] arrayOfFile = new File(paramString).listFiles();
        if (arrayOfFile != null) {
            for (File localFile : arrayOfFile) {
                String str = localFile.getName();
                // Files are skipped because only folders can be a destination.
                if (localFile.isDirectory()) {
                    FileEntry localFileEntry = new FileEntry();
                    localFileEntry.isDirectory = localFile.isDirectory();
                    localFileEntry.size = localFile.length();
                    localFileEntry.modified = new Date(localFile.lastModified());
                    localFileEntry.name = str;
                    paramList.add(localFileEntry);
                }
            }
        }
    }

    @Override
    protected final Object doInBackground(Object[] paramArrayOfObject) {
        List localList = new ArrayList();
        // Reads the stack from the background thread, so the stack must not be popped while
        // loading is set.
        LocationEntry localLocationEntry = (LocationEntry) this.dialog.stack.get(-1 + this.dialog.stack.size());
        if (TextUtils.equals(localLocationEntry.uri.getScheme(), "webdav")) {
            new WebDavClient().list(localLocationEntry.uri, localList, false);
            // only folders can be a destination
            List localFiles = new ArrayList();
            for (FileEntry localFileEntry : (List<FileEntry>) localList) {
                if (!localFileEntry.isDirectory) {
                    localFiles.add(localFileEntry);
                }
            }
            localList.removeAll(localFiles);
        } else {
            localList.clear();
            scanDirectory(localLocationEntry.uri.getPath(), localList);
        }
        // Hidden entries are dropped before sorting for both sources.
        StorageManager.removeHiddenEntries(localList);
        Collections.sort(localList);
        return localList;
    }

    @Override
    protected final void onPostExecute(Object paramObject) {
        List localList = (List) paramObject;
        super.onPostExecute(localList);
        // Replaces the previous folder's entries wholesale.
        this.dialog.entries.clear();
        this.dialog.entries.addAll(localList);
        // Cleared before the refresh so clicks are accepted again.
        this.dialog.loading = false;
        this.dialog.adapter.notifyDataSetChanged();
    }
}
