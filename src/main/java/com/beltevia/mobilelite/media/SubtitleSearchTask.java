/*
 * Finds subtitle files beside the activity's current video in the background. doInBackground lists
 * the parent folder of currentUri, through a WebDavClient for webdav uris or the local file system
 * otherwise, and keeps each non-directory entry whose type is Subtitle as a Uri. onPostExecute
 * replaces the activity's subtitleUris with that list and enables the subtitle button only when it
 * is not empty.
 */
package com.beltevia.mobilelite.media;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.beltevia.mobilelite.listing.WebDavClient;
import com.beltevia.mobilelite.storage.FileEntry;
import com.beltevia.mobilelite.storage.FileType;
import com.beltevia.mobilelite.storage.FileUtils;
import com.beltevia.mobilelite.storage.StorageManager;

import java.util.ArrayList;
import java.util.List;

final class SubtitleSearchTask extends AsyncTask {
	final VideoActivity activity;
	
	SubtitleSearchTask(VideoActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		String scheme = activity.currentUri.getScheme();
		
		List<FileEntry> files;
		Uri parent = StorageManager.getParentUri(activity.currentUri);
		
		files = new ArrayList<FileEntry>();
		if (TextUtils.equals(scheme, "webdav")) {
			WebDavClient client = new WebDavClient();
			client.list(parent, files, false);
		} else {
			FileUtils.listDirectory(parent.getPath(), files, false);
		}
		
		FileEntry entry;
		List<Uri> subtitleUris = new ArrayList<Uri>();
		for (int j = 0, sz = files.size(); j < sz; ++j) {
			entry = files.get(j);
			// Folders are skipped even when their name matches a subtitle type.
			if (!entry.isDirectory) {
				if (StorageManager.getFileType(entry.name) == FileType.Subtitle) {
					Uri rem = StorageManager.appendEntry(parent, entry);
					subtitleUris.add(rem);
				}
			}
		}
		
		return subtitleUris;
	}

	@Override
	protected final void onPostExecute(Object result) {
		List<Uri> uris = (List<Uri>)result;
				
		super.onPostExecute(uris);
		
		if (uris != null) {
			this.activity.subtitleUris.clear();
			this.activity.subtitleUris.addAll(uris);
		}
		
		// This runs even if uris is null, so the button then reflects the list the activity
		// already held.
		this.activity.subButton.setEnabled(this.activity.subtitleUris.size() > 0);
	}
}
