/*
 * Builds a WifiNetwork from a manually entered name and password, stores it as Setup3Activity's
 * selected network, and starts a new scan.
 */
package com.beltevia.mobilelite.configurations;

import android.text.TextUtils;

final class NetworkEntryCallback implements JoinListener {

	final Setup3Activity activity;

	NetworkEntryCallback(Setup3Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onJoin(final String name, final String password) {
		WifiNetwork network = new WifiNetwork();
		network.ssid = name;
		network.password = password;
		// A null or empty password marks the network as open; "abc" marks it secured.
		network.secured = !TextUtils.isEmpty(password);

		activity.selectedNetwork = network;
		Setup3Activity.scanNetworks(activity);
	}

}
