/*
 * Joins the Wi-Fi network picked in SearchDeviceView, off the UI thread. The first ScanResult
 * passed to execute and the password field, which must be set before execute, go into
 * WifiConfigBuilder. Any saved configuration with the same SSID is replaced, and the new one is
 * enabled and reconnected. On success the network's BSSID is stored in the owner's connectedBssid.
 * onPostExecute then runs on the UI thread and either shows the connected state or resets the
 * owner and warns.
 */
package com.beltevia.mobilelite.view;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.configurations.WifiConfigBuilder;
import com.beltevia.mobilelite.storage.StorageManager;

import java.util.List;

/**
 * The wifi connector
 */
final class WifiConnectTask extends AsyncTask {

	/** The owner */
	final SearchDeviceView owner;
	/** The wifi password */
	public String password;
	
	/**
	 * Constructs the instance with the owner 
	 * 
	 * @param owner The owner
	 */
	WifiConnectTask(final SearchDeviceView owner) {
		super();
		
		this.owner = owner;
	}
	
	/**
	 * Tries to connect with the wifi network
	 * 
	 * @param params The parameters
	 * @return The result
	 */
	private Boolean connectToNetwork(final ScanResult... params) {
		boolean connected = false;
		
		try {
			WifiManager wifiManager = (WifiManager)owner.getContext().getSystemService(Context.WIFI_SERVICE);
			if (wifiManager == null) {
				return false;
			}
			
			// Only the first parameter is used. An empty array throws here, the catch below takes
			// it, and the result is false.
			ScanResult selectedNetwork = params[0];
			WifiInfo connectedWifi = wifiManager.getConnectionInfo();
			// remove the previous configuration of the same network
			List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();			
			
			WifiConfigBuilder builder = new WifiConfigBuilder(selectedNetwork);
			WifiConfiguration configuration = builder.buildConfiguration(password);
			// The SSID is compared with the built configuration's, so both use the builder's
			// format. Only the first match is removed.
			for (WifiConfiguration c : configurations) {
				if (TextUtils.equals(configuration.SSID, c.SSID)) {
					wifiManager.removeNetwork(c.networkId);
					break;
				}
			}
	
			int networkId = wifiManager.addNetwork(configuration);
			// addNetwork returns -1 when it fails, and the method then returns false without
			// touching the current connection.
			if (networkId != -1) {
				// add configuration and connect
				wifiManager.saveConfiguration();
				wifiManager.disconnect();
				// With true, enableNetwork disables the other configured networks, so reconnect
				// can only pick this one.
				wifiManager.enableNetwork(networkId, true);
				connected = wifiManager.reconnect();
				
				if (connected) {
					// Written from the background thread, before the wait, so that list rows and
					// sorting later mark this network.
					owner.connectedBssid = selectedNetwork.BSSID;
					Thread.sleep(10000);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return connected;
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
	 */
	@Override
	protected final Object doInBackground(final Object[] params) {
		// The parameters must really be a ScanResult array for this cast.
		return connectToNetwork((ScanResult[])params);
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected final void onPostExecute(final Object result) {
		Boolean success = (Boolean)result;
		super.onPostExecute(success);

		// Failure, or any non-null storage callback, leads to the not-connected path. The dialog
		// is shown only while the view is still attached to a parent.
		if (!success || StorageManager.getInstance().getCallback() != null) {
			owner.setConnected(false);
			if (owner.getParent() != null) {
				MessageDialog.create(owner.getContext(), R.string.warning,
						R.string.cannot_connect_to_hotspot).show();
			}
		} else {
			owner.showConnectedState();
		}		
	}
}
