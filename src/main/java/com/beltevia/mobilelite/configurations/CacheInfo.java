package com.beltevia.mobilelite.configurations;

import java.util.List;

/**
 * The device status that RouterController.refreshStatus fills and the settings screen shows.
 * mobileConfig holds the 3G APN, so it is empty when 3G is not set up.
 */
public final class CacheInfo {
    public String ssid;
    public String firmwareVersion;
    public String password;
    public String user;
    public String pass;
    public String pin;
    public String dial;
    public String mobileConfig;

    public int batteryLevel;
    public int channel;
    public int shutdownMinutes;

    public boolean visible;

    public WifiNetwork wifiNetwork;
    public List<WifiNetwork> multipleSsids;
}
