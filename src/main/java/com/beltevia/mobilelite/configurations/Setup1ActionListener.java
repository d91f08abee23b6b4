/*
 * Click listener that forwards a tap to Setup1Activity.skip, passing the activity it was built
 * with.
 */
package com.beltevia.mobilelite.configurations;

import android.view.View;

final class Setup1ActionListener implements View.OnClickListener {
	final Setup1Activity activity;

	Setup1ActionListener(Setup1Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		Setup1Activity.skip(activity);
	}
}
