/*
 * Callback told when a queued media URI finishes processing.
 */
package com.beltevia.mobilelite.media;

import android.net.Uri;

public interface MediaNotification {
	public void onMediaProcessed(Uri aUri);
}
