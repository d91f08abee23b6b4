/*
 * Removes one saved network from the router in the background and, on success, finishes
 * SetWLANActivity and shows the waiting screen; on failure nothing visible happens.
 */
package com.beltevia.mobilelite.configurations;

import android.os.AsyncTask;

final class ForgetWlanTask extends AsyncTask<WifiNetwork, Void, Boolean> {
    ForgetWlanTask(SetWLANActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Boolean doInBackground(WifiNetwork ... params) {
        return forgetNetwork(params);
    }

    private static Boolean forgetNetwork(WifiNetwork ... networks) {
        // execute must receive at least one network, because this index sits outside the try and
        // an empty call fails here.
        final WifiNetwork item = networks[0];
        boolean result = false;
        try {
            result = RouterController.getInstance().removeMultipleSsid(item.ssid);
        }
        catch (Exception e) {

        }
        if (result) {
            item.removable = false;
        }
        return result;
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            SetWLANActivity.finishAndShowWaiting(activity);
        }
    }

    final SetWLANActivity activity;
}
