package com.beltevia.mobilelite.configurations;

import android.os.AsyncTask;
import android.widget.Toast;

final class StringSettingTask extends AsyncTask<String, Void, Boolean> {

	final SettingActivity activity;

	StringSettingTask(SettingActivity activity) {
		this.activity = activity;
	}

	/**
	 * Sends the first argument to the router as the WPA2 password. The screen waits for the box
	 * only when the call succeeds.
	 */
	private Boolean applyString(final String... params) {
		try {
			String value = params[0];
			RouterController.getInstance().setWpa2Password(value);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	protected Boolean doInBackground(final String... params) {
		return applyString(params);
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		if (Boolean.TRUE.equals(result)) {
			SettingActivity.showWaiting(activity);
		} else {
			Toast.makeText(activity, "The password could not be changed.", Toast.LENGTH_LONG).show();
		}
	}

}
