/*
 * Stand-in for the Digits kit's view ids (obfuscated com.digits.sdk.android.bk, its R.id): a plain stand-in,
 * the ids called only. The stand-in ships none of the kit's layouts.
 */
package com.digits.sdk.android;

final class bk {
    static final int a = 1;
    static final int c = 2;
    static final int d = 3;
    static final int g = 4;
    static final int h = 5;
    static final int j = 6;
    static final int p = 7;
    static final int q = 8;

    private bk() {
    }
}
