/*
 * Stand-in for the Digits kit's strings (obfuscated com.digits.sdk.android.bm, its R.string): a plain
 * stand-in, the ids called only. The stand-in ships none of the kit's strings.
 */
package com.digits.sdk.android;

final class bm {
    static final int a = 1;
    static final int b = 2;
    static final int g = 3;
    static final int h = 4;

    private bm() {
    }
}
