/*
 * Handles the password typed for the network at a fixed list index. An empty or null password
 * shows a warning dialog. Otherwise that network becomes the selected one with the password, and
 * the next button is updated.
 */
package com.beltevia.mobilelite.configurations;

import android.text.TextUtils;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.view.MessageDialog;

final class PasswordCallback implements PasswordEnteredListener {

	final Setup3Activity activity;

	final int index;

	PasswordCallback(Setup3Activity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public final void onPasswordEntered(final String password) {
		if (TextUtils.isEmpty(password)) {
			MessageDialog.create(activity, R.string.warning, R.string.password_is_empty).show();
		} else {
			// The index is fixed when the callback is created, so the list must still hold that
			// network at the same position.
			activity.selectedNetwork = activity.networks.get(index);
			activity.selectedNetwork.password = password;
			activity.updateNextButton();
		}
	}

}
