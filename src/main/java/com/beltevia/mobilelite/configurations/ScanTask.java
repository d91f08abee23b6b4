/*
 * Runs a Wi-Fi scan on a worker thread. On the UI thread it then rebuilds the activity's
 * scanResults list, clears the scanning flag and notifies the list of the change.
 */
package com.beltevia.mobilelite.configurations;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import java.util.List;

/**
 * Refreshes the activity's scan list and records the current BSSID in connectedBssid.
 */
final class ScanTask extends AsyncTask {
    final WiFiPickerActivity activity;

    ScanTask(WiFiPickerActivity activity) {
        this.activity = activity;
    }

    private List<ScanResult> scanNetworks() {
        try {
            WifiManager wifiManager = (WifiManager) this.activity.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return null;
            }
            // Reset first so that the BSSID stays empty when no connection info is available.
            this.activity.connectedBssid = "";
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo != null) {
                this.activity.connectedBssid = connectionInfo.getBSSID();
            }
            // startScan only requests a scan; getScanResults returns whatever results the system
            // holds at that moment.
            wifiManager.startScan();
            return wifiManager.getScanResults();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return scanNetworks();
    }

    @Override
    protected final void onPostExecute(Object result) {
        List list = (List) result;
        super.onPostExecute(list);
        // The old list is always cleared, so a null result from a missing service or an exception
        // leaves the list empty.
        this.activity.scanResults.clear();
        if (!(list == null || list.size() <= 0)) {
            this.activity.scanResults.addAll(list);
        }
        this.activity.clearScanningFlag();
        this.activity.notifyListChanged();
    }
}
