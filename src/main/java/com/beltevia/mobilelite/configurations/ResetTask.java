/*
 * Clears the router's 3G settings in the background by writing five empty strings through
 * set3gSettings. On the UI thread, a failed result shows a toast and stops, while success moves on
 * to the waiting screen.
 */
package com.beltevia.mobilelite.configurations;

import android.os.AsyncTask;
import android.widget.Toast;

final class ResetTask extends AsyncTask<Void, Void, Boolean> {
    private ResetTask(SettingActivity activity) {
        this.activity = activity;
    }

    ResetTask(SettingActivity activity, byte unused) {
        this(activity);
    }

    @Override
    protected final Boolean doInBackground(Void ... params) {
        return resetDevice();
    }

    private static Boolean resetDevice() {
        boolean result = false;
        try {
            // An exception counts as a failure.
            result = RouterController.getInstance().set3gSettings("", "", "", "", "");
        }
        catch (Exception e) {

        }
        return result;
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        // Boolean.TRUE.equals treats a null result the same as false.
        if (!Boolean.TRUE.equals(result)) {
            Toast.makeText(activity, "The mobile settings could not be cleared.", Toast.LENGTH_LONG).show();
            return;
        }
        SettingActivity.showWaiting(activity);
    }

    final SettingActivity activity;
}
