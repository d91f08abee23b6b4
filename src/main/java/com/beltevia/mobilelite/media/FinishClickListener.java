/*
 * Click listener that ends the owning VideoActivity by calling its finish method on every click.
 */
package com.beltevia.mobilelite.media;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
	final VideoActivity activity;
	
	FinishClickListener(VideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
