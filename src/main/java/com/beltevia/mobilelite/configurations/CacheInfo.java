package com.beltevia.mobilelite.configurations;

import java.util.ArrayList;
import java.util.List;

/**
 * The device status that RouterController.refreshStatus fills and the settings screen shows.
 * mobileConfig holds the 3G APN, so it is empty when 3G is not set up. The old settings screens
 * read the same status through Configuration and the accessors below; accessPoints is the
 * device's scan list there.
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
    private final List<WifiNetwork> accessPoints = new ArrayList<WifiNetwork>();

    public String getName() { return ssid; }
    public void setName(String name) { ssid = name; }
    public int getBattery() { return batteryLevel; }
    public void setBattery(int battery) { batteryLevel = battery; }
    public String getFirmware() { return firmwareVersion; }
    public void setFirmware(String firmware) { firmwareVersion = firmware; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public int getChannel() { return channel; }
    public void setChannel(int channel) { this.channel = channel; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public WifiNetwork getUsedAccessPoint() { return wifiNetwork; }
    public void setUsedAccessPoint(WifiNetwork network) { wifiNetwork = network; }
    public List<WifiNetwork> getAccessPoints() { return accessPoints; }
}
