/*
 * Sends the chosen network to RouterController.setApEnvironment in the background, then finishes
 * SetWLANActivity with the waiting screen. An exception is only printed, so the waiting screen
 * follows a failure too.
 */
package com.beltevia.mobilelite.configurations;

import android.os.AsyncTask;

final class SaveWlanTask extends AsyncTask<WifiNetwork, Void, Void> {
    private SaveWlanTask(SetWLANActivity activity) {
        this.activity = activity;
    }

    SaveWlanTask(SetWLANActivity activity, byte unused) {
        this(activity);
    }

    @Override
    protected final Void doInBackground(WifiNetwork ... params) {
        try {
            // Reading the first argument inside the try means an empty call is caught as well.
            final WifiNetwork item = params[0];
            RouterController.getInstance().setApEnvironment(item);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        super.onPostExecute(result);
        SetWLANActivity.finishAndShowWaiting(activity);
    }

    final SetWLANActivity activity;
}
