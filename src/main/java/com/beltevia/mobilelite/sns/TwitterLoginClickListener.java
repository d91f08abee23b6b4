/*
 * Click listener that hands every click to TwitterActivity.toggleLogin, which logs out or starts
 * login depending on the current session.
 */
package com.beltevia.mobilelite.sns;

import android.view.View;

final class TwitterLoginClickListener implements View.OnClickListener {
	final TwitterActivity activity;

	TwitterLoginClickListener(TwitterActivity activity) {
		super();
		this.activity = activity;
		return;
	}

	@Override
	public final void onClick(View view) {
		TwitterActivity.toggleLogin(this.activity);
		return;
	}
}
