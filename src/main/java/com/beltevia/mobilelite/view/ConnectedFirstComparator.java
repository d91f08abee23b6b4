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
	public final int compare(final Object a, final Object b) {
		ScanResult first = (ScanResult)a;
		ScanResult second = (ScanResult)b;
		
		// The network whose BSSID equals the owner's connectedBssid goes first. The rest follow by
		// level in dBm, higher first, e.g. -40 before -70.
		if (TextUtils.equals(first.BSSID, task.owner.connectedBssid) && !TextUtils.equals(second.BSSID, task.owner.connectedBssid)) {
			return -1;
		} else if (TextUtils.equals(second.BSSID, task.owner.connectedBssid) && !TextUtils.equals(first.BSSID, task.owner.connectedBssid)) {
			return 1;
		} else {
			// stronger signal first
			return Integer.compare(second.level, first.level);
		}
	}
}
