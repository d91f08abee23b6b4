package com.beltevia.mobilelite.configurations;

/**
 * The pre-shared key kinds a scan result's capabilities can name.
 */
public final class PskType {
    public static final int NONE = 0;
    public static final int WPA = 1;
    public static final int WPA2 = 2;
    public static final int WPA_WPA2 = 3;
}
