/*
 * Scans for Wi-Fi networks on a background thread and marks the one whose SSID matches the
 * router's AP environment as connected. It sorts the list with SignalStrengthComparator. Then, on
 * the UI thread, it hides the loading bar, clears the loading state, replaces the activity's list
 * and redraws it.
 */
package com.beltevia.mobilelite.configurations;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import java.util.Collections;
import java.util.List;

final class NetworkScanTask extends AsyncTask<Void, Void, List<WifiNetwork>> {

	final Setup3Activity activity;
	
	NetworkScanTask(Setup3Activity activity) {
		this.activity = activity;
	}

	private List<WifiNetwork> scanNetworks() {
		List<WifiNetwork> result = null;
		try {
			WifiNetwork environment = RouterController.getInstance().getApEnvironment();
			result = RouterController.getInstance().scanWifiNetworks();
			// With no environment, no network is marked as connected, and the sort falls back to
			// signal level.
			if (environment != null) {
				for (WifiNetwork network : result) {
					if (TextUtils.equals(network.ssid, environment.ssid)) {
						network.connected = true;
					}
				}
			}
			Collections.sort(result, new SignalStrengthComparator(this));
		} catch (Exception e) {
		}
		// After an exception, whatever result was assigned is returned, which is null when the
		// scan itself failed.
		return result;
	}

	@Override
	protected List<WifiNetwork> doInBackground(final Void... params) {
		return scanNetworks();
	}

	@Override
	protected void onPostExecute(final List<WifiNetwork> result) {
		super.onPostExecute(result);
		activity.loadingBar.setVisibility(View.GONE);
		Setup3Activity.clearLoading(activity);
		// A null result keeps the previous list, but the adapter is still notified, so the list
		// redraws once loading is cleared.
		if (result != null) {
			activity.networks.clear();
			activity.networks.addAll(result);
		}
		activity.networkAdapter.notifyDataSetChanged();
	}

}
