package com.beltevia.mobilelite.configurations;

import android.view.View;

/**
 * Routes this click to the Wi-Fi auth dialog's submit.
 */
final class BackClickListener implements View.OnClickListener {
	final WifiAuthDialog dialog;

	BackClickListener(WifiAuthDialog wifiAuthDialog) {
		dialog = wifiAuthDialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.submit();
	}
}
