/*
 * Click listener that closes the FacebookActivity it was built with by calling finish, whatever
 * view was clicked.
 */
package com.beltevia.mobilelite.sns;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
	final FacebookActivity activity;

	FinishClickListener(FacebookActivity activity) {
		super();
		this.activity = activity;
		return;
	}

	@Override
	public final void onClick(View view) {
		this.activity.finish();
		return;
	}
}
