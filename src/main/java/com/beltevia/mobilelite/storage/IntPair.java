/*
 * Mutable pair of ints set by the constructor and exposed as public fields.
 */
package com.beltevia.mobilelite.storage;

public final class IntPair
{

    public int first;
    public int second;

    public IntPair(int i, int j)
    {
        first = i;
        second = j;
    }
}
