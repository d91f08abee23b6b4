/*
 * Renames the file or folder at the activity's fileUri in the background. It uses a WebDAV move
 * for webdav URIs and File.renameTo otherwise. The new URI keeps the same parent folder and takes
 * the first task parameter as its name. On success the activity's fileUri and, if loaded,
 * fileInfo.name are updated before onPostExecute redraws the views; on failure an error dialog is
 * shown instead.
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

final class RenameFileTask extends AsyncTask<String, Void, Boolean> {
	final FileInfoActivity activity;

	RenameFileTask(FileInfoActivity infoActivity) {
		this.activity = infoActivity;
	}

	private Boolean renameFile(String[] params) {
		boolean res;
		String newFileName = params[0];
		String scheme = this.activity.fileUri.getScheme();
		// A trailing slash marks a folder, and it is passed to buildUri so the new URI keeps the
		// folder form.
		boolean isDirectory = this.activity.fileUri.toString().endsWith("/");
		Uri newFileUri = StorageManager.buildUri(
				StorageManager.getParentUri(this.activity.fileUri),
				newFileName, isDirectory);
		try {
			if (TextUtils.equals(scheme, "webdav")) {
				res = new WebDavClient().move(this.activity.fileUri, newFileUri);
			} else {
				File oldFile = new File(this.activity.fileUri.getPath());
				File newFile = new File(newFileUri.getPath());
				res = oldFile.renameTo(newFile);
			}
			// These activity fields are written on the background thread, before onPostExecute
			// calls populateViews on the main thread.
			if (res) {
				this.activity.fileUri = newFileUri;
				if (this.activity.fileInfo != null)
					this.activity.fileInfo.name = newFileName;
			}
		} catch (Exception e) {
			// Any exception is logged and counted as a failed rename, so the error dialog is
			// shown.
			e.printStackTrace();
			res = false;
		}
		return Boolean.valueOf(res);
	}

	@Override
	protected final Boolean doInBackground(String[] params) {
		return renameFile(params);
	}
	
	@Override
	protected final void onPostExecute(Boolean result) {
		boolean res = result;
		super.onPostExecute(res);
		if (!res)
			MessageDialog.create(this.activity, R.string.error,
					R.string.failed_to_rename).show();
		else
			this.activity.populateViews();
	}
}
