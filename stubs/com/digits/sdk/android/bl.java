/*
 * Stand-in for the Digits kit's layouts (obfuscated com.digits.sdk.android.bl, its R.layout): a plain
 * stand-in, the ids called only. The stand-in ships none of the kit's layouts.
 */
package com.digits.sdk.android;

final class bl {
    static final int a = 1;
    static final int d = 2;

    private bl() {
    }
}
