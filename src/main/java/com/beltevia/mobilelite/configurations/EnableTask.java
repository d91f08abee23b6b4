package com.beltevia.mobilelite.configurations;

import android.os.AsyncTask;

final class EnableTask extends AsyncTask<Integer, Void, Boolean> {

	final SettingActivity activity;

	EnableTask(SettingActivity activity) {
		this.activity = activity;
	}

	/**
	 * Sends the first argument to the router as the wireless channel. The screen is notified
	 * whether or not the call succeeds.
	 */
	private Boolean applyInt(final Integer... arg0) {
		try {
			int value = arg0[0];
			RouterController.getInstance().setWirelessChannel(value);
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	protected Boolean doInBackground(final Integer... arg0) {
		return applyInt(arg0);
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		SettingActivity.showWaiting(activity);
	}

}
