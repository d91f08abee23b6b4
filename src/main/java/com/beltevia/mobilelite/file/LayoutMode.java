package com.beltevia.mobilelite.file;

/**
 * FileExplorerView's starting sortMode: the storage filter that shows every location.
 */
public final class LayoutMode {
    public static final int DEFAULT = StorageFilter.ALL;
}
