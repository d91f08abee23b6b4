package com.beltevia.mobilelite.view;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * The wifi scanner
 */
final class WifiScanTask extends AsyncTask {

	/** The owner */
	final SearchDeviceView owner;
	
	/**
	 * Constructs the instance with the owner
	 * 
	 * @param owner The owner
	 */
	WifiScanTask(final SearchDeviceView owner) {
		super();
		
		this.owner = owner;
	}
	
	/**
	 * Scans for the wifi
	 * 
	 * @return The found list of ScanResult
	 */
	private List<ScanResult> scanNetworks() {
		List<ScanResult> results = null;
		
		try {
			WifiManager wifiManager = (WifiManager)owner.getContext().getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				// Reset before reading the current BSSID, so a missing connection info leaves an
				// empty value rather than an older one.
				owner.connectedBssid = "";
				WifiInfo connectionInfo = wifiManager.getConnectionInfo();
				if (connectionInfo != null) {
					owner.connectedBssid = connectionInfo.getBSSID();
				}
				// The results are read right after the scan request, so they can come from an
				// earlier scan.
				wifiManager.startScan();
				results = wifiManager.getScanResults();
			}
		} catch (Exception e) {
			// Any failure yields null, which onPostExecute treats as an empty list.
			e.printStackTrace();
			results = null;
		}
		
		return results;
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
	 */
	@Override
	protected final Object doInBackground(final Object[] params) {
		return scanNetworks();
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected final void onPostExecute(final Object result) {
		List<ScanResult> scanResults = (List<ScanResult>)result;
		
		super.onPostExecute(scanResults);
		
		// The list is cleared even when scanning failed, so old entries never remain. Sorting
		// relies on the connectedBssid set during the scan.
		owner.scanResults.clear();
		if (scanResults != null && scanResults.size() > 0) {
			owner.scanResults.addAll(scanResults);		
			Collections.sort(owner.scanResults, new ConnectedFirstComparator(this));
		}
		SearchDeviceView.refreshList(owner);
		
		// Loading is hidden after the refresh so the empty state reflects the new list.
		owner.loadingView.setVisibility(View.GONE);
		SearchDeviceView.clearConnecting(owner);
	}
}
