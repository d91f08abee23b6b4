/*
 * Creates a folder, named by the first execute argument, inside the explorer's current folder on a
 * background thread. Webdav folders go through WebDavClient and all others through File.mkdir on
 * the uri's path, and any exception counts as failure. Back on the UI thread, success refreshes
 * the explorer and failure shows an error dialog.
 */
package com.beltevia.mobilelite.file;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.listing.WebDavClient;
import com.beltevia.mobilelite.storage.StorageManager;
import com.beltevia.mobilelite.view.MessageDialog;

import java.io.File;

final class CreateFolderTask extends AsyncTask<String, Void, Boolean> {

    final FileExplorerView explorer;

    CreateFolderTask(FileExplorerView explorer) {
        super();
        this.explorer = explorer;
    }

    @Override
    protected final Boolean doInBackground(String... params) {
        String folderName = params[0];
        boolean result = false;
        String scheme = explorer.currentFolderUri.getScheme();
        // Create new folder uri from current folder
        Uri newFolderUri = StorageManager.buildUri(explorer.currentFolderUri, folderName, true);
        try {
            if (TextUtils.equals(scheme, "webdav")) {
                result = new WebDavClient().createDirectory(newFolderUri);
            } else {
                File newFolder = new File(newFolderUri.getPath());
                // mkdir returns false if the folder already exists or its parent is missing, so
                // both cases also end in the error dialog.
                result = newFolder.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (result);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            explorer.refresh();
        } else {
            MessageDialog.create(explorer.getContext(), R.string.error, R.string.failed_to_create_folder).show();
        }
    }
}
