/*
 * Sort keys numbered from 1; values() returns a new array holding all four, ordered name, size,
 * date, type.
 */
package com.beltevia.mobilelite.storage;

/**
 * Values of StorageManager.sortOrder, starting at 1.
 */
public final class SortOrder
{
    public static final int NAME = 1;
    public static final int SIZE = 2;
    public static final int DATE = 3;
    public static final int TYPE = 4;

    public static int[] values()
    {
        return new int[] { NAME, SIZE, DATE, TYPE };
    }
}
