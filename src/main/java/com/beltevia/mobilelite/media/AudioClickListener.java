package com.beltevia.mobilelite.media;

import android.view.View;

/**
 * Opens the info of the current video when clicked.
 */
final class AudioClickListener implements View.OnClickListener {
	final VideoActivity activity;
	
	AudioClickListener(VideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.openCurrentFile();
	}
}
