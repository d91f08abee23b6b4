/*
 * When the Facebook LoginButton reports fetched user info, refreshes the post button through
 * FacebookActivity.updatePostButtonState; the GraphUser value itself is not used.
 */
package com.beltevia.mobilelite.sns;

import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

final class UserInfoChangedListener implements
		LoginButton.UserInfoChangedCallback {
	final FacebookActivity activity;

	UserInfoChangedListener(FacebookActivity activity) {
		super();
		this.activity = activity;
		return;
	}

	@Override
	public final void onUserInfoFetched(GraphUser user) {
		FacebookActivity.updatePostButtonState(this.activity);
		return;
	}
}
