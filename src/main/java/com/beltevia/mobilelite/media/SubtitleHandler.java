/*
 * Handler that, for messages whose what is 4096 and whose obj is a Uri, calls onUriChanged with
 * that Uri on each listener held by the MediaCache.
 */
package com.beltevia.mobilelite.media;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.util.Iterator;

final class SubtitleHandler extends Handler {
	final MediaCache manager;
	
	SubtitleHandler(MediaCache manager) {
		this.manager = manager;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 4096) {
			Uri uri = (Uri)msg.obj;
        	UriCallback listener;
        	// The loop holds the listeners lock so code that also locks it cannot change the list
        	// mid-iteration.
        	synchronized (this.manager.listeners) {
        		for (Iterator<UriCallback> it = this.manager.listeners.iterator(); it.hasNext();) {
        			listener = it.next();
        			listener.onUriChanged(uri);
        		}
        	}
		}
	}

}
