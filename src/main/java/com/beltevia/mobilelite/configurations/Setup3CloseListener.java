/*
 * Click listener that finishes the Setup3Activity it holds, closing that screen.
 */
package com.beltevia.mobilelite.configurations;

import android.view.View;

final class Setup3CloseListener implements View.OnClickListener {
	final Setup3Activity activity;

	Setup3CloseListener(Setup3Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		activity.finish();
	}
}
