package com.beltevia.mobilelite.file;

/**
 * How FileOpener.openFile hands a file on: ShareDialog's choices and the plain open of a tap.
 */
public final class ShareType {
    public static final int OPEN = 0;
    public static final int EMAIL = 1;
    public static final int FACEBOOK = 2;
    public static final int TWITTER = 3;
    public static final int TWEET = TWITTER;
    public static final int DEFAULT = OPEN;
}
