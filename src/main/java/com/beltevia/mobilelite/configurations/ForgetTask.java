/*
 * Clears the access point settings by sending an empty WifiNetwork to
 * RouterController.setApEnvironment off the UI thread, then reports back on the UI thread: success
 * shows the waiting screen, failure shows a toast. The task's string parameters are never read.
 */
package com.beltevia.mobilelite.configurations;

import android.os.AsyncTask;
import android.widget.Toast;

final class ForgetTask extends AsyncTask<String, Void, Boolean> {
    private ForgetTask(SettingActivity activity) {
        this.activity = activity;
    }

    ForgetTask(SettingActivity activity, byte unused) {
        this(activity);
    }

    @Override
    protected final Boolean doInBackground(String ... params) {
        return forgetAll();
    }

    /**
     * Returns true only when setApEnvironment completes without throwing; any exception leaves the
     * result false.
     */
    private static Boolean forgetAll() {
        boolean result = false;
        try {
            RouterController.getInstance().setApEnvironment(new WifiNetwork());
            result = true;
        }
        catch (Exception e) {

        }
        return result;
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        // showWaiting runs only when setApEnvironment succeeded.
        if (Boolean.TRUE.equals(result)) {
            SettingActivity.showWaiting(activity);
        } else {
            Toast.makeText(activity, "Could not clear the access point settings.", Toast.LENGTH_LONG).show();
        }
    }

    final SettingActivity activity;
}
