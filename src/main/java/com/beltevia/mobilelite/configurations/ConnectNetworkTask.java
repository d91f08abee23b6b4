/*
 * Background task that saves the chosen scanned network as a configuration and enables it, then
 * closes the picker activity when enabling succeeds. doInBackground passes the scan result to
 * connectNetwork on a worker thread, and onPostExecute reads the Boolean result on the UI thread.
 */
package com.beltevia.mobilelite.configurations;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

final class ConnectNetworkTask extends AsyncTask {
    final WiFiPickerActivity activity;

    private ConnectNetworkTask(WiFiPickerActivity activity) {
        this.activity = activity;
    }

    ConnectNetworkTask(WiFiPickerActivity activity, byte unused) {
        this(activity);
    }

    /**
     * Only scanResults[0] is used. An empty array, a null network list or any other exception
     * lands in the catch and yields false.
     */
    private Boolean connectNetwork(ScanResult... scanResults) {
        boolean enabled = false;
        try {
            WifiManager wifiManager = (WifiManager) this.activity.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return false;
            }
            ScanResult scanResult = scanResults[0];
            wifiManager.getConnectionInfo();
            WifiConfiguration wifiConfiguration = new WifiConfiguration();
            // The SSID is wrapped in double quotes, which is the form saved configurations use,
            // and the SSID match below depends on that form.
            wifiConfiguration.SSID = "\"" + scanResult.SSID + "\"";
            if (WiFiPickerActivity.getSecurityType(scanResult) == 0) {
                wifiConfiguration.allowedKeyManagement.set(0);
            } else {
                TextUtils.isEmpty("");
            }
            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
            Iterator<WifiConfiguration> it = configuredNetworks.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                WifiConfiguration next = it.next();
                // Only the first saved entry with the same quoted SSID is removed, so the new
                // configuration replaces it rather than sitting beside it.
                if (TextUtils.equals(wifiConfiguration.SSID, next.SSID)) {
                    wifiManager.removeNetwork(next.networkId);
                    break;
                }
            }
            int networkId = wifiManager.addNetwork(wifiConfiguration);
            if (networkId != -1) {
                // Passing false enables this network without disabling the other saved ones. If
                // addNetwork returned -1, enabled stays false.
                enabled = wifiManager.enableNetwork(networkId, false);
                wifiManager.saveConfiguration();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Boolean.valueOf(enabled);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // params must be a ScanResult[] array object, otherwise this cast throws outside the try
        // in connectNetwork.
        return connectNetwork((ScanResult[]) params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean enabled = (Boolean) result;
        super.onPostExecute(enabled);
        if (enabled != null && enabled.booleanValue()) {
            this.activity.finish();
        }
    }
}
