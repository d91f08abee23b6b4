/*
 * Flips the broadcast setting on a background thread by sending the router the opposite of the
 * activity's current status.visible. On success it shows SettingActivity's waiting state.
 */
package com.beltevia.mobilelite.configurations;

import android.os.AsyncTask;

final class ToggleFlagTask extends AsyncTask<Void, Void, Boolean> {

	final SettingActivity activity;

	ToggleFlagTask(SettingActivity activity) {
		this.activity = activity;
	}

	private Boolean toggleFlag() {
		try {
			// A null status throws here; the exception is caught, false is returned, and nothing
			// is shown.
			boolean value = !activity.status.visible;
			RouterController.getInstance().setBroadcast(value);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	protected Boolean doInBackground(final Void... params) {
		return toggleFlag();
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		if (Boolean.TRUE.equals(result)) {
			SettingActivity.showWaiting(activity);
		}
	}

}
