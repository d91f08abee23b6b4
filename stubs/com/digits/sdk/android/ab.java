/*
 * Stand-in for the Digits kit's entry point (obfuscated com.digits.sdk.android.ab): a plain stand-in, called
 * members only.
 */
package com.digits.sdk.android;

import com.twitter.sdk.android.a_2;

public final class ab {
    private static final ab instance = new ab();

    private ab() {
    }

    /** The kit. */
    public static ab a() {
        return instance;
    }

    /** The session manager. */
    static a_2.Sessions b() {
        return a_2.e();
    }

    /** The theme of the kit's screens. */
    public int e() {
        return android.support.v7.appcompat.R.style.Theme_AppCompat_Light;
    }
}
