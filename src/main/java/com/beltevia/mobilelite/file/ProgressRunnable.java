/*
 * Polls a remote copy while FileOpener still has pending items. Each pass lists the file at
 * pendingUri, turns its size into progress for the current job, and posts the job to the main
 * handler as message 200. It reads owner fields that other threads change, and it clears tempReady
 * once the queue is empty.
 */
package com.beltevia.mobilelite.file;

import android.net.Uri;
import android.os.Message;

import com.beltevia.mobilelite.listing.WebDavClient;
import com.beltevia.mobilelite.storage.FileEntry;

import java.util.ArrayList;
import java.util.List;

final class ProgressRunnable implements Runnable {
	final FileOpener owner;
	ProgressRunnable(FileOpener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		WebDavClient tempScanner = new WebDavClient();
		while (owner.pendingItems.size() > 0) {
			// While there is no target, it waits one second and checks again; progress is left
			// unchanged.
			if (owner.pendingUri == null) {
				FileOpener.sleep(1000);
				continue;
			}
        	Uri uri = owner.pendingUri;
        	List<FileEntry> temp = new ArrayList<FileEntry>();
        	tempScanner.list(uri, temp, false);
        	FileEntry tempItem = temp.size() > 0 ? temp.get(0) : null;
        	if (tempItem != null) {
	        	long size = tempItem.size;
	        	// The denominator is the larger of the listed size and the job's total, so
	        	// progress stays at or below 1. For example, 300 of 1000 bytes gives 0.3, and 1200
	        	// against 1000 gives 1.0.
	        	if (size <= owner.currentItem.totalBytes) {
	        		size = owner.currentItem.totalBytes;
	        	}
	        	// A zero total together with an empty remote file posts nothing, which avoids
	        	// dividing by zero.
	        	if (size > 0) {
	        		owner.currentItem.progress = (double)tempItem.size/(double)size;
	    			Message m = new Message();
	    			m.obj = owner.currentItem;
	    			m.what = 200;
	    			owner.mainHandler.sendMessage(m);
	        	}
        	}
			FileOpener.sleep(5000);
		}
		owner.tempReady = false;
	}
}
