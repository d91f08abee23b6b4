/*
 * Click listener that starts a new network scan through Setup3Activity.scanNetworks for its
 * activity.
 */
package com.beltevia.mobilelite.configurations;

import android.view.View;

final class Setup3RefreshListener implements View.OnClickListener {

	final Setup3Activity activity;

	Setup3RefreshListener(Setup3Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		Setup3Activity.scanNetworks(activity);
	}

}
