package com.beltevia.mobilelite.view;

import android.net.wifi.ScanResult;
import android.text.TextUtils;

import java.util.Comparator;

/**
 * Sorts the scanned results with the connected network first, then by signal level
 */
final class ConnectedFirstComparator implements Comparator {

	/** The task used for sorting */
	final WifiScanTask task;
	
	/**
	 * Constructs the instance with the task
	 * 
	 * @param task The task to use
	 */
	ConnectedFirstComparator(final WifiScanTask task) {
		this.task = task;
	}
	
	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public final int compare(final Object object1, final Object object2) {
		ScanResult result1 = (ScanResult)object1;
		ScanResult result2 = (ScanResult)object2;
		
		// The network whose BSSID equals the owner's connectedBssid goes first. The rest follow by
		// level in dBm, higher first, e.g. -40 before -70.
		if (TextUtils.equals(result1.BSSID, task.owner.connectedBssid) && !TextUtils.equals(result2.BSSID, task.owner.connectedBssid)) {
			return -1;
		} else if (TextUtils.equals(result2.BSSID, task.owner.connectedBssid) && !TextUtils.equals(result1.BSSID, task.owner.connectedBssid)) {
			return 1;
		} else {
			// stronger signal first
			return Integer.compare(result2.level, result1.level);
		}
	}
}
