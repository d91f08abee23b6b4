/*
 * Tests whether a pair of long bounds is accepted.
 */
package com.beltevia.mobilelite.file;

public interface RangeFilter {
    boolean accept(long min, long max);
}
