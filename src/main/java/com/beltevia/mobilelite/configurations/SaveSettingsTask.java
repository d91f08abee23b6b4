/*
 * Saves 3G settings on a background thread through the RouterController singleton. Back on the UI
 * thread it shows a toast on failure, or calls Mobile3GActivity.finishAndShowWaiting on success.
 */
package com.beltevia.mobilelite.configurations;

import android.os.AsyncTask;
import android.widget.Toast;

public final class SaveSettingsTask extends AsyncTask {
    final Mobile3GActivity activity;

    public SaveSettingsTask(Mobile3GActivity activity) {
        this.activity = activity;
    }

    /**
     * Expects five strings in set3gSettings order; a shorter array or any thrown error yields
     * false.
     */
    private static Boolean saveConfig(String... params) {
        try {
            return RouterController.getInstance().set3gSettings(params[0], params[1], params[2], params[3], params[4]);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * execute must be given a String array, because the parameter array is cast to one directly.
     */
    protected final Object doInBackground(Object[] params) {
        return saveConfig((String[]) params);
    }

    protected final void onPostExecute(Object result) {
        // Comparing with Boolean.TRUE also treats a null result as failure.
        if (!Boolean.TRUE.equals(result)) {
            Toast.makeText(this.activity, "Failed to save settings", Toast.LENGTH_LONG).show();
            return;
        }
        Mobile3GActivity.finishAndShowWaiting(this.activity);
    }
}
