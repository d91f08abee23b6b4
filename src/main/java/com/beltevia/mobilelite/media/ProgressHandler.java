/*
 * Handler that calls the activity's updateProgress for messages whose what is 100 and ignores
 * every other message.
 */
package com.beltevia.mobilelite.media;

import android.os.Handler;
import android.os.Message;

final class ProgressHandler extends Handler {
	final VideoActivity activity;
	
	ProgressHandler(VideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 100) {
			this.activity.updateProgress();
		}
	}
}
