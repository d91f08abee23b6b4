package com.beltevia.mobilelite.sns;

import com.twitter.sdk.android.core.ac;
import com.twitter.sdk.android.core.d;
import com.twitter.sdk.android.core.q;
import com.twitter.sdk.android.core.z;

final class TwitterSessionCallback extends d<ac> {
	final TwitterActivity activity;

	TwitterSessionCallback(TwitterActivity activity) {
		super();
		this.activity = activity;
		return;
	}

	/**
	 * On a successful login the button disabled in toggleLogin is re-enabled, the screen shows the
	 * logged-in state, and the composer opens straight away.
	 */
	@Override
	public final void a(q<ac> result) {
		this.activity.loginButton.setEnabled(true);
		this.activity.updateLoginState(true);
		TwitterActivity.postImage(this.activity);
		return;
	}

	/**
	 * On failure only the button is re-enabled, so the user can try again.
	 */
	@Override
	public final void a(z exception) {
		this.activity.loginButton.setEnabled(true);
		return;
	}
}
