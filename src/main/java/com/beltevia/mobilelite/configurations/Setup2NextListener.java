/*
 * Click listener that forwards a tap to Setup2Activity.next, passing the activity it was built
 * with.
 */
package com.beltevia.mobilelite.configurations;

import android.view.View;

final class Setup2NextListener implements View.OnClickListener {
	final Setup2Activity activity;

	Setup2NextListener(Setup2Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		Setup2Activity.next(activity);
	}
}
