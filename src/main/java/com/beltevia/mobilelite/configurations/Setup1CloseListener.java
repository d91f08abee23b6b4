/*
 * Click listener that finishes the Setup1Activity it holds, closing that screen.
 */
package com.beltevia.mobilelite.configurations;

import android.view.View;

final class Setup1CloseListener implements View.OnClickListener {
	final Setup1Activity activity;

	Setup1CloseListener(Setup1Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		activity.finish();
	}
}
