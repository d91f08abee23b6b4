package com.beltevia.mobilelite.configurations;

import android.os.AsyncTask;
import android.widget.Toast;

final class EnableTask extends AsyncTask<Integer, Void, Boolean> {

	final SettingActivity activity;

	EnableTask(SettingActivity activity) {
		this.activity = activity;
	}

	/**
	 * Sends the first argument to the router as the wireless channel. The screen waits for the box
	 * only when the call succeeds.
	 */
	private Boolean applyInt(final Integer... params) {
		try {
			int value = params[0];
			RouterController.getInstance().setWirelessChannel(value);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	protected Boolean doInBackground(final Integer... params) {
		return applyInt(params);
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		if (Boolean.TRUE.equals(result)) {
			SettingActivity.showWaiting(activity);
		} else {
			Toast.makeText(activity, "The wireless channel could not be changed.", Toast.LENGTH_LONG).show();
		}
	}

}
