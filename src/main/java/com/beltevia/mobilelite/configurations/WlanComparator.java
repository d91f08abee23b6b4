/*
 * Orders networks with the connected one first, then by signal level from strongest to weakest;
 * equal levels compare as 0. For example, levels 70 and 40 return -1, so 70 comes first.
 */
package com.beltevia.mobilelite.configurations;

import java.util.Comparator;

final class WlanComparator implements Comparator {
    WlanComparator(LoadWlanListTask adapterTask) {
        this.adapterTask = adapterTask;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        // The raw Comparator casts, so anything but a WifiNetwork throws ClassCastException.
        WifiNetwork lhs = (WifiNetwork) o1;
        WifiNetwork rhs = (WifiNetwork) o2;
        if (lhs.connected) {
            // Always put the connected one at the top
            return -1;
        }
        else if (rhs.connected) {
            return 1;
        }

        if (lhs.signalLevel > rhs.signalLevel) {
            // Descend order
            return -1;
        }
        if (lhs.signalLevel == rhs.signalLevel) {
            return 0;
        }
        return 1;
    }

    final LoadWlanListTask adapterTask;
}
