package com.beltevia.mobilelite.file;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.beltevia.mobilelite.listing.WebDavClient;
import com.beltevia.mobilelite.storage.FileEntry;
import com.beltevia.mobilelite.storage.FileUtils;
import com.beltevia.mobilelite.storage.StorageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Finds the FileEntry for the activity's fileUri by listing its parent folder and matching the
 * name and the file/folder kind, then hands it to the activity.
 */
final class FileInfoLoadTask extends AsyncTask<Object, Void, FileEntry> {
	final FileInfoActivity activity;

	FileInfoLoadTask(FileInfoActivity paramFileInfoActivity) {
		this.activity = paramFileInfoActivity;
	}

	
	@Override
	protected final FileEntry doInBackground(Object[] paramArrayOfObject) {
		String str1 = StorageManager.getInstance().toEncodedString(
				this.activity.fileUri);
		String str2 = this.activity.fileUri.getScheme();
		Uri localUri = StorageManager.getParentUri(this.activity.fileUri);
		
		List<FileEntry> localArrayList = new ArrayList<FileEntry>();
		if (TextUtils.equals(str2, "webdav")) {
			WebDavClient localWebDavClient = new WebDavClient();
			localWebDavClient.list(localUri, localArrayList, false);
		} else {
			FileUtils.listDirectory(localUri.getPath(), localArrayList, false);
		}
		
		String str3 = StorageManager.getFileName(this.activity.fileUri.getPath());
		// A trailing slash on the encoded URI marks a folder, so a file and a folder with the same
		// name are told apart.
		boolean isDirectory = str1.endsWith("/");
		Iterator<FileEntry> localIterator = localArrayList.iterator();
		FileEntry localFileEntry1;
		// Stops at the first entry whose kind and name both match; yields null when nothing
		// matches or the folder is empty.
		do 
		{
			if (!localIterator.hasNext()) {
				localFileEntry1 = null;
				break;
			}
			localFileEntry1 = localIterator.next();
		} while ((isDirectory != localFileEntry1.isDirectory)
				|| (!TextUtils.equals(str3, localFileEntry1.name)));
		
		return localFileEntry1;
	}

	
	@Override
	protected final void onPostExecute(FileEntry localFileEntry) {
		super.onPostExecute(localFileEntry);
		// Stored even when null, and populateViews then runs with whatever was found.
		this.activity.fileInfo = localFileEntry;
		this.activity.populateViews();
	}
}
