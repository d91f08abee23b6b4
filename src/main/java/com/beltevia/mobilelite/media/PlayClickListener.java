/*
 * Click listener that forwards every click to the activity's togglePlayback method, whatever view
 * was clicked.
 */
package com.beltevia.mobilelite.media;

import android.view.View;

final class PlayClickListener implements View.OnClickListener {
	final VideoActivity activity;
	
	PlayClickListener(VideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.togglePlayback();
	}
}
