/*
 * Sends the first Integer argument to the router as the shutdown time on a background thread, then
 * shows SettingActivity's waiting state.
 */
package com.beltevia.mobilelite.configurations;

import android.os.AsyncTask;

final class IntSettingTask extends AsyncTask<Integer, Void, Boolean> {

	final SettingActivity activity;

	IntSettingTask(SettingActivity activity) {
		this.activity = activity;
	}

	private Boolean applyInteger(final Integer... params) {
		try {
			int value = params[0];
			RouterController.getInstance().setShutdownTime(value);
		} catch (Exception e) {
		}
		// false is returned in every case, and onPostExecute ignores the result, so the waiting
		// state shows whether or not the call succeeded.
		return false;
	}

	@Override
	protected Boolean doInBackground(final Integer... params) {
		return applyInteger(params);
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		SettingActivity.showWaiting(activity);
	}

}
