/*
 * Click listener that forwards a tap to Setup1Activity.next, passing the activity it was built
 * with.
 */
package com.beltevia.mobilelite.configurations;

import android.view.View;

final class Setup1NextListener implements View.OnClickListener {
	final Setup1Activity activity;

	Setup1NextListener(Setup1Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		Setup1Activity.next(activity);
	}
}
