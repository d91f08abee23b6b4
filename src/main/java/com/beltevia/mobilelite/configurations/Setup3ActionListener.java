/*
 * Click listener that forwards a tap to Setup3Activity.skip, passing the activity it was built
 * with.
 */
package com.beltevia.mobilelite.configurations;

import android.view.View;

final class Setup3ActionListener implements View.OnClickListener {

	final Setup3Activity activity;

	Setup3ActionListener(Setup3Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		Setup3Activity.skip(activity);
	}

}
