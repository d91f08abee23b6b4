package com.beltevia.mobilelite.configurations;

import android.os.AsyncTask;

final class ResetTask extends AsyncTask<Void, Void, Boolean> {
    private ResetTask(SettingActivity activity) {
        this.activity = activity;
    }

    /**
     * The byte argument is ignored. It only selects this package-visible constructor.
     */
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
            // The return value of set3gSettings is discarded, and exceptions are swallowed.
            RouterController.getInstance().set3gSettings("", "", "", "", "");
        }
        catch (Exception e) {

        }
        return result;
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        // Called whatever the outcome, including when set3gSettings threw.
        SettingActivity.showWaiting(activity);
    }

    final SettingActivity activity;
}
