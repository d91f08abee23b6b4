/*
 * Runnable that applies the layout params given at construction to the activity's surfaceView when
 * run, so a size change can be carried out later.
 */
package com.beltevia.mobilelite.media;

import android.widget.RelativeLayout;

final class LayoutParamsRunnable implements Runnable {
	final VideoActivity activity;
	private final RelativeLayout.LayoutParams layoutParams;
	
	LayoutParamsRunnable(VideoActivity activity, RelativeLayout.LayoutParams layoutParams) {
		this.activity = activity;
		this.layoutParams = layoutParams;
	}

	@Override
	public final void run() {
		this.activity.surfaceView.setLayoutParams(this.layoutParams);
	}
}
