/*
 * Loads the router's scanned networks in the background, flags the ones whose SSID matches the
 * joined access point, sorts them and refills SetWLANActivity's list on the UI thread. Any
 * exception returns null, which keeps the old list but still refreshes the adapter.
 */
package com.beltevia.mobilelite.configurations;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

final class LoadWlanListTask extends AsyncTask<Void, Void, List<WifiNetwork>> {
    LoadWlanListTask(SetWLANActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final List<WifiNetwork> doInBackground(Void... params) {
        return loadNetworks();
    }

    private List<WifiNetwork> loadNetworks() {
        List<WifiNetwork> result = null;
        try {
            // The joined access point is read before scanning, and every scanned entry with the
            // same SSID is flagged, compared null-safely.
            final WifiNetwork activeAp = RouterController.getInstance().getApEnvironment();

            result = RouterController.getInstance().scanWifiNetworks();

            if (activeAp != null) {
                for (final WifiNetwork ap : result) {
                    if (TextUtils.equals(ap.ssid, activeAp.ssid)) {
                        ap.connected = true;
                    }
                }
            }

            // Example: the joined network at signal 20 plus others at 30 and 80 sorts to joined,
            // 80, 30.
            Collections.sort(result, new WlanComparator(this));
        }
        catch (Exception e) {

        }
        return result;
    }

    @Override
    protected final void onPostExecute(List<WifiNetwork> result) {
        super.onPostExecute(result);
        if (result != null) {
            activity.networks.clear();
            activity.networks.addAll(result);
        }
        activity.wlanAdapter.notifyDataSetChanged();
    }

    final SetWLANActivity activity;
}
