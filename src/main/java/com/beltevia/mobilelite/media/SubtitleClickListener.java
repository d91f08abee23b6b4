/*
 * Click listener that opens the activity's subtitle menu through showSubtitleMenu on every click,
 * whatever view was clicked.
 */
package com.beltevia.mobilelite.media;

import android.view.View;

final class SubtitleClickListener implements View.OnClickListener {
	final VideoActivity activity;
	
	SubtitleClickListener(VideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.showSubtitleMenu();
	}
}
