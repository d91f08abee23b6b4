/*
 * Receives the SSID and password chosen in a JoinNetworkDialog.
 */
package com.beltevia.mobilelite.configurations;

public interface JoinListener {
    void onJoin(String ssid, String password);
}
