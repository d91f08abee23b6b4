package com.beltevia.mobilelite.storage;

/**
 * Defaults of a found device.
 */
public final class DefaultSettings
{
    /** The port of the device's WebDAV server, as in its url http://<ip>:8080. */
    public static int defaultPort = 8080;
}
