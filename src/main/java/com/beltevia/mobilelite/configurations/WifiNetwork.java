package com.beltevia.mobilelite.configurations;

/**
 * Mutable record for one access point. signalLevel picks an icon using the thresholds 15, 40, 75
 * and 90.
 */
public final class WifiNetwork {
    public boolean connected;
    public boolean removable;
    public boolean secured;

    public int signalLevel;

    // SSID or name of this AP
    public String ssid;
    public String bssid;

    public String password;
}
