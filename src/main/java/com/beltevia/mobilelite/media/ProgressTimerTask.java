/*
 * Timer task that sends an empty message with code 100 to the activity's handler on each run.
 */
package com.beltevia.mobilelite.media;

import java.util.TimerTask;

final class ProgressTimerTask extends TimerTask {
	final VideoActivity activity;
	ProgressTimerTask(VideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.handler.sendEmptyMessage(100);
	}
}
