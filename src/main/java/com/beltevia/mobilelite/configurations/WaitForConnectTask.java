/*
 * Background task that drives a progress bar while waiting for the device to join the access point
 * whose BSSID and password StorageManager holds. After a fixed ten-second warm-up it scans
 * repeatedly. Once the target BSSID appears in the results, it replaces any saved configuration
 * with the same SSID, adds one built by WifiConfigBuilder and forces a reconnect. It stops when
 * the device already reports that BSSID, after a successful reconnect, or when the time-based
 * progress passes 100. onPostExecute finishes the activity in every case.
 */
package com.beltevia.mobilelite.configurations;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.beltevia.mobilelite.storage.StorageManager;

import java.util.Iterator;
import java.util.List;

final class WaitForConnectTask extends AsyncTask {
    final WaitingActivity activity;

    private WaitForConnectTask(WaitingActivity activity) {
        this.activity = activity;
    }

    WaitForConnectTask(WaitingActivity activity, byte unused) {
        this(activity);
    }

    private Void connectToTarget() {
        List<ScanResult> scanResults;
        WifiInfo connectionInfo;
        WifiConfigBuilder wifiConfigBuilder;
        WifiConfiguration wifiConfig;
        try {
            // Warm-up: ten one-second sleeps publish 3, 6, and so on up to 30, so the bar reaches
            // 30 before scanning starts.
            for (int i = 0; i < 10; i++) {
                Thread.sleep(1000);
                // Each value is wrapped in an Integer[] because onProgressUpdate casts the varargs
                // array to Integer[].
                publishProgress(new Integer[]{Integer.valueOf((i + 1) * 3)});
            }
            WifiManager wifiManager = (WifiManager) this.activity.getSystemService(Context.WIFI_SERVICE);
            // startTime is taken after the warm-up, so the later formula of elapsed seconds plus
            // 30 continues from 30.
            long startTime = System.currentTimeMillis();
            // Scan until the target access point is connected or the progress passes 100
            while (true) {
                wifiManager.startScan();
                Thread.sleep(1000);
                scanResults = wifiManager.getScanResults();
                connectionInfo = wifiManager.getConnectionInfo();
                if (connectionInfo != null && TextUtils.equals(connectionInfo.getBSSID(), StorageManager.getInstance().bssid)) {
                    publishProgress(new Integer[]{100});
                    Thread.sleep(2000);
                    break;
                }
                boolean reconnected = false;
                if (scanResults != null) {
                    Iterator<ScanResult> it = scanResults.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        ScanResult next = it.next();
                        if (TextUtils.equals(next.BSSID, StorageManager.getInstance().bssid)) {
                            publishProgress(new Integer[]{Integer.valueOf((((int) (System.currentTimeMillis() - startTime)) / 1000) + 30)});
                            wifiConfigBuilder = new WifiConfigBuilder(next);
                            wifiConfig = wifiConfigBuilder.buildConfiguration(StorageManager.getInstance().password);
                            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
                            Iterator<WifiConfiguration> it2 = configuredNetworks.iterator();
                            while (true) {
                                if (!it2.hasNext()) {
                                    break;
                                }
                                WifiConfiguration network = it2.next();
                                if (TextUtils.equals(wifiConfig.SSID, network.SSID)) {
                                    wifiManager.removeNetwork(network.networkId);
                                    break;
                                }
                            }
                            // addNetwork returns -1 on failure. reconnected then stays false, and this round
                            // ends with the time-based progress update.
                            int networkId = wifiManager.addNetwork(wifiConfig);
                            if (networkId != -1) {
                                wifiManager.saveConfiguration();
                                // Disconnecting, then enabling with true, which disables the other
                                // saved networks, pushes the device onto the newly added
                                // configuration before reconnect.
                                wifiManager.disconnect();
                                wifiManager.enableNetwork(networkId, true);
                                reconnected = wifiManager.reconnect();
                            }
                            // After a successful reconnect the bar jumps to 80 and climbs by one
                            // every 500 ms, reaching 100 after ten seconds. The task then returns
                            // without checking the connection again.
                            if (reconnected) {
                                publishProgress(new Integer[]{80});
                                int step = 0;
                                while (step < 20) {
                                    step++;
                                    Thread.sleep(500);
                                    publishProgress(new Integer[]{Integer.valueOf(step + 80)});
                                }
                                return null;
                            }
                            // If reconnect failed, the search through this scan's results stops
                            // and control falls through to the time-based update.
                            break;
                        }
                    }
                }
                // Example: 71000 ms after startTime gives 71 + 30 = 101, which ends the loop, so
                // scanning stops about 71 seconds after the warm-up.
                int progress = (((int) (System.currentTimeMillis() - startTime)) / 1000) + 30;
                publishProgress(new Integer[]{Integer.valueOf(progress)});
                if (progress > 100) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return connectToTarget();
    }

    @Override
    protected final void onPostExecute(Object result) {
        this.activity.finish();
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
        // Values above 100 are clamped here, so the 101 that ends the loop still shows as a full
        // bar.
        int progress = ((Integer[]) values)[0].intValue();
        if (progress > 100) {
            progress = 100;
        }
        this.activity.progressBar.setProgress(progress);
    }
}
