/*
 * Click listener that finishes the Setup2Activity it holds, closing that screen.
 */
package com.beltevia.mobilelite.configurations;

import android.view.View;

final class Setup2CloseListener implements View.OnClickListener {
	final Setup2Activity activity;

	Setup2CloseListener(Setup2Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		activity.finish();
	}
}
