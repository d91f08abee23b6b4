/*
 * Click listener that starts publishing by calling FacebookActivity.performPublish for its
 * activity whenever the bound view is clicked.
 */
package com.beltevia.mobilelite.sns;

import android.view.View;

final class ShareClickListener implements View.OnClickListener {
	final FacebookActivity activity;

	ShareClickListener(FacebookActivity activity) {
		super();
		this.activity = activity;
		return;
	}

	@Override
	public final void onClick(View view) {
		FacebookActivity.performPublish(this.activity);
		return;
	}
}
