/*
 * Sets the router's SSID on a background thread. On success it also passes the SSID to the storage
 * callback's setUsername and shows SettingActivity's waiting state. A failure or exception returns
 * false and shows nothing.
 */
package com.beltevia.mobilelite.configurations;

import android.os.AsyncTask;

import com.beltevia.mobilelite.storage.StorageManager;

final class SaveSsidTask extends AsyncTask<String, Void, Boolean> {

	final SettingActivity activity;

	SaveSsidTask(SettingActivity activity) {
		this.activity = activity;
	}

	private Boolean saveSsid(final String... params) {
		boolean result = false;
		try {
			String ssid = params[0];
			result = RouterController.getInstance().setSsid(ssid);
			if (result) {
				// The stored name is updated only after the router accepts the new SSID.
				StorageManager.getInstance().getCallback().setUsername(ssid);
			}
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	protected Boolean doInBackground(final String... params) {
		return saveSsid(params);
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		if (result.booleanValue()) {
			SettingActivity.showWaiting(activity);
		}
	}

}
