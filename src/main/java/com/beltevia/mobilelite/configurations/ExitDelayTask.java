/*
 * Asks the router to reboot on a background thread, waits two seconds, then finishes
 * SettingActivity on the UI thread.
 */
package com.beltevia.mobilelite.configurations;

import android.os.AsyncTask;

final class ExitDelayTask extends AsyncTask<Void, Void, Void> {

	final SettingActivity activity;
	
	ExitDelayTask(SettingActivity activity) {
		this.activity = activity;
	}

	private Void waitAndFinish() {
		RouterController.getInstance().reboot();
		
		try {
			// The 2000 ms pause runs after reboot returns; an interruption only logs and ends the
			// wait early.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected Void doInBackground(final Void... params) {
		return waitAndFinish();
	}
	
	@Override
	protected void onPostExecute(final Void result) {
		super.onPostExecute(result);
		activity.finish();
	}
	
}
