/*
 * Text watcher that calls Setup1Activity.updateNextButton after every edit of the watched text.
 * The before-change and on-change callbacks do nothing.
 */
package com.beltevia.mobilelite.configurations;

import android.text.Editable;
import android.text.TextWatcher;

final class Setup1TextWatcher implements TextWatcher {
	final Setup1Activity activity;

	Setup1TextWatcher(Setup1Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(final Editable s) {
		activity.updateNextButton();
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}
}
