/*
 * Click listener that opens the tweet composer for the activity's image through
 * TwitterActivity.postImage on every click.
 */
package com.beltevia.mobilelite.sns;

import android.view.View;

final class TwitterShareClickListener implements View.OnClickListener {
	final TwitterActivity activity;

	TwitterShareClickListener(TwitterActivity activity) {
		super();
		this.activity = activity;
		return;
	}

	@Override
	public final void onClick(View view) {
		TwitterActivity.postImage(this.activity);
		return;
	}
}
