/*
 * Orders networks with the connected one first, then by falling signal level, and equal levels
 * compare as 0.
 */
package com.beltevia.mobilelite.configurations;

import java.util.Comparator;

final class SignalStrengthComparator implements Comparator<Object> {
	
	final NetworkScanTask comparator;
	
	SignalStrengthComparator(NetworkScanTask comparator) {
		this.comparator = comparator;
	}
	
	@Override
	public final int compare(final Object a, final Object b) {
		int result = -1;
		WifiNetwork first = (WifiNetwork) a;
		WifiNetwork second = (WifiNetwork) b;
		// A connected first argument gives -1 even when the second is connected too.
		if (first.connected) {
			result = -1;
		} else if (second.connected) {
			result = 1;
		} else if (first.signalLevel > second.signalLevel) {
			result = -1;
		} else if (first.signalLevel < second.signalLevel) {
			result = 1;
		} else {
			result = 0;
		}
		return result;
	}

}
