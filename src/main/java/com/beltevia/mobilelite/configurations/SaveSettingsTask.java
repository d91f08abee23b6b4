package com.beltevia.mobilelite.configurations;

import android.os.AsyncTask;

public final class SaveSettingsTask extends AsyncTask {
    final Mobile3GActivity activity;

    public SaveSettingsTask(Mobile3GActivity activity) {
        this.activity = activity;
    }

    private static Void saveConfig(String... params) {
        try {
            RouterController.getInstance().set3gSettings(params[0], params[1], params[2], params[3], params[4]);
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    protected final Object doInBackground(Object[] params) {
        return saveConfig((String[]) params);
    }

    protected final void onPostExecute(Object result) {
        Mobile3GActivity.finishAndShowWaiting(this.activity);
    }
}
