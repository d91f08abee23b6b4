package com.beltevia.mobilelite.file;

/**
 * Storage filter of the media categories, kept in FileExplorerView.sortMode. The values are the
 * cases of FileFilterTask.
 */
public final class StorageFilter {
    public static final int ALL = 1;
    public static final int USB = 2;
    public static final int SD_CARD = 3;
    public static final int OFFLINE = 4;
}
