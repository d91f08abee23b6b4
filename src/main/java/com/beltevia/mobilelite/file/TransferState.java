package com.beltevia.mobilelite.file;

/**
 * Where a TransferJob stands in the queue, kept in TransferJob.state.
 */
public final class TransferState {
    public static final int DEFAULT = 0;
    public static final int RUNNING = 1;
    public static final int FINISHED = 2;
}
