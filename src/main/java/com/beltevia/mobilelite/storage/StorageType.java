package com.beltevia.mobilelite.storage;

/**
 * Types of StorageLocation.type. Locations sort by type, so drives come first (USB_1..USB_10 in
 * a row), then the SD card, then the phone's own storage (OFFLINE).
 */
public final class StorageType
{
    public static final int USB_1 = 1;
    public static final int USB_2 = 2;
    public static final int USB_3 = 3;
    public static final int USB_4 = 4;
    public static final int USB_5 = 5;
    public static final int USB_6 = 6;
    public static final int USB_7 = 7;
    public static final int USB_8 = 8;
    public static final int USB_9 = 9;
    public static final int USB_10 = 10;
    public static final int NETWORK = 11;
    public static final int SD_CARD = 12;
    public static final int OFFLINE = 13;

    /** The first drive; StorageManager creates it and the discovered first drive replaces it. */
    public static final int USB = USB_1;
    public static final int DEFAULT = USB;
    /** The phone's own storage, listed as local files rather than over WebDAV. */
    public static final int Local = OFFLINE;

    /** Storage groups of the media filter tabs: USB drives, SD card, phone. */
    public static final int FIRST_GROUP_START = USB_1;
    public static final int FIRST_GROUP_END = NETWORK;
    public static final int SECOND_GROUP = SD_CARD;
    public static final int THIRD_GROUP = OFFLINE;
}
