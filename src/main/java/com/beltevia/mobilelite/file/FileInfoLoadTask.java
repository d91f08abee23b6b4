/*
 * Looks up the FileEntry for the activity's fileUri off the main thread. It lists the parent
 * folder over WebDAV for webdav URIs or from the local file system otherwise, then picks the entry
 * with the same name and folder flag. onPostExecute stores the result in the activity's fileInfo,
 * which is null when nothing matches, and redraws the views.
 */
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

final class FileInfoLoadTask extends AsyncTask<Object, Void, FileEntry> {
	final FileInfoActivity activity;

	FileInfoLoadTask(FileInfoActivity infoActivity) {
		this.activity = infoActivity;
	}

	
	@Override
	protected final FileEntry doInBackground(Object[] params) {
		String encodedUri = StorageManager.getInstance().toEncodedString(
				this.activity.fileUri);
		String scheme = this.activity.fileUri.getScheme();
		Uri parentUri = StorageManager.getParentUri(this.activity.fileUri);
		
		List<FileEntry> entries = new ArrayList<FileEntry>();
		if (TextUtils.equals(scheme, "webdav")) {
			new WebDavClient().list(parentUri, entries, false);
		} else {
			FileUtils.listDirectory(parentUri.getPath(), entries, false);
		}
		
		String name = StorageManager.getFileName(this.activity.fileUri.getPath());
		// A trailing slash in the encoded URI marks a folder, so a file and a folder with the same
		// name are told apart.
		boolean isDirectory = encodedUri.endsWith("/");
		Iterator<FileEntry> iterator = entries.iterator();
		FileEntry entry;
		// The loop stops at the first entry whose isDirectory and name both match; if the list
		// runs out first, entry is set to null.
		do 
		{
			if (!iterator.hasNext()) {
				entry = null;
				break;
			}
			entry = iterator.next();
		} while ((isDirectory != entry.isDirectory)
				|| (!TextUtils.equals(name, entry.name)));
		
		return entry;
	}

	
	@Override
	protected final void onPostExecute(FileEntry entry) {
		super.onPostExecute(entry);
		this.activity.fileInfo = entry;
		this.activity.populateViews();
	}
}
