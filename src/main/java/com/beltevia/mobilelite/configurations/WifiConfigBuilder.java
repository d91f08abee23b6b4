/*
 * Turns a scan result into a WifiConfiguration for that access point. The constructor classifies
 * the security from the capabilities string. buildConfiguration fills in the SSID, the BSSID and
 * the key-management bits, and for WEP or PSK networks it also applies the given password.
 */
package com.beltevia.mobilelite.configurations;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;

public final class WifiConfigBuilder {
    private int securityType;
    private int wpaType;
    private ScanResult scanResult;

    public WifiConfigBuilder(ScanResult scanResult) {
        boolean hasWpa2;
        String str = scanResult.capabilities;
        // The checks run in this order, so capabilities naming both EAP and PSK count as 3.
        // Anything without EAP, PSK or WEP is 0.
        if (str.contains("EAP")) {
            this.securityType = 3;
        } else if (str.contains("PSK")) {
            this.securityType = 2;
        } else if (str.contains("WEP")) {
            this.securityType = 1;
        } else {
            this.securityType = 0;
        }
        String capabilities = scanResult.capabilities;
        // "WPA2-PSK" does not contain "WPA-PSK", so the two checks are independent. For example,
        // "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" sets both and gives PskType.WPA_WPA2.
        boolean hasWpa = capabilities.contains("WPA-PSK");
        if (capabilities.contains("WPA2-PSK")) {
            hasWpa2 = true;
        } else {
            hasWpa2 = false;
        }
        if (hasWpa2 && hasWpa) {
            this.wpaType = PskType.WPA_WPA2;
        } else if (hasWpa2) {
            this.wpaType = PskType.WPA2;
        } else if (hasWpa) {
            this.wpaType = PskType.WPA;
        } else {
            this.wpaType = PskType.NONE;
        }
        this.scanResult = scanResult;
    }

    public final WifiConfiguration buildConfiguration(String password) {
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        // Every bit set is cleared so that only the bits chosen for the security type below end up
        // set.
        wifiConfiguration.allowedAuthAlgorithms.clear();
        wifiConfiguration.allowedGroupCiphers.clear();
        wifiConfiguration.allowedKeyManagement.clear();
        wifiConfiguration.allowedPairwiseCiphers.clear();
        wifiConfiguration.allowedProtocols.clear();
        wifiConfiguration.status = 2;
        if (this.scanResult != null) {
            wifiConfiguration.BSSID = this.scanResult.BSSID;
        }
        wifiConfiguration.SSID = "\"" + this.scanResult.SSID + "\"";
        switch (this.securityType) {
            case 0:
                wifiConfiguration.allowedKeyManagement.set(0);
                break;
            case 1:
                wifiConfiguration.allowedKeyManagement.set(0);
                wifiConfiguration.allowedAuthAlgorithms.set(0);
                wifiConfiguration.allowedAuthAlgorithms.set(1);
                if (!TextUtils.isEmpty(password)) {
                    // A key of 10, 26 or 58 characters made only of hex digits is stored raw. Any
                    // other non-empty password is quoted, so secret becomes "secret". An empty or
                    // null password leaves wepKeys untouched.
                    if (password.length() == 10 || password.length() == 26 || password.length() == 58) {
                        if (password.matches("[0-9A-Fa-f]*")) {
                            wifiConfiguration.wepKeys[0] = password;
                            break;
                        } else {
                            wifiConfiguration.wepKeys[0] = "\"" + password + "\"";
                            break;
                        }
                    } else {
                        wifiConfiguration.wepKeys[0] = "\"" + password + "\"";
                    }
                    break;
                }
                break;
            case 2:
                wifiConfiguration.allowedKeyManagement.set(1);
                if (!TextUtils.isEmpty(password)) {
                    // Exactly 64 hex digits is stored unquoted as a raw key, and anything else is
                    // quoted as a passphrase. An empty or null password leaves preSharedKey unset.
                    if (password.matches("[0-9A-Fa-f]{64}")) {
                        wifiConfiguration.preSharedKey = password;
                        break;
                    } else {
                        wifiConfiguration.preSharedKey = "\"" + password + "\"";
                        break;
                    }
                }
                break;
            case 3:
                // Type 3 only sets key-management bits; no password is applied.
                wifiConfiguration.allowedKeyManagement.set(2);
                wifiConfiguration.allowedKeyManagement.set(3);
                break;
        }
        return wifiConfiguration;
    }
}
