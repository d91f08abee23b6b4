package com.beltevia.mobilelite.file;

/**
 * What a TransferJob does with its uris, kept in TransferJob.mode.
 */
public final class TransferMode {
    public static final int COPY = 1;
    public static final int MOVE = 2;
    public static final int DEFAULT = COPY;
}
