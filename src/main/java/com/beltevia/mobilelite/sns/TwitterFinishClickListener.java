/*
 * Click listener that closes the TwitterActivity it was built with by calling finish, whatever
 * view was clicked.
 */
package com.beltevia.mobilelite.sns;

import android.view.View;

final class TwitterFinishClickListener implements View.OnClickListener {
	final TwitterActivity activity;

	TwitterFinishClickListener(TwitterActivity activity) {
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
