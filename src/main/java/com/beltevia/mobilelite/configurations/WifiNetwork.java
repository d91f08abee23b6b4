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

    // the old settings screens (Configuration) read and write the same record through these
    public String getSsid() { return ssid; }
    public void setSsid(String ssid) { this.ssid = ssid; }
    public boolean isSecured() { return secured; }
    public void setSecured(boolean secured) { this.secured = secured; }
    public boolean isConnected() { return connected; }
    public void setConnected(boolean connected) { this.connected = connected; }
    public int getSignal() { return signalLevel; }
    public void setSignal(int signal) { signalLevel = signal; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
}
