package com.beltevia.mobilelite.listing;

/**
 * Outcome of the last WebDavClient request, kept in WebDavClient.status.
 */
public final class ResultCode {
    public static final int SUCCESS = 0;
    public static final int IO_ERROR = 1;
    public static final int PARSE_ERROR = 2;
}
