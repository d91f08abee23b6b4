/*
 * Text watcher that calls Setup2Activity.validatePasswords after every edit of the watched text.
 * The before-change and on-change callbacks do nothing.
 */
package com.beltevia.mobilelite.configurations;

import android.text.Editable;
import android.text.TextWatcher;

final class Setup2TextWatcher implements TextWatcher {
	final Setup2Activity activity;

	Setup2TextWatcher(Setup2Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(final Editable s) {
		activity.validatePasswords();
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
