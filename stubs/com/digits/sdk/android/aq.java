/*
 * Stand-in for the Digits kit's reason to fall back to the Twitter login (obfuscated com.digits.sdk.android.aq):
 * a plain stand-in, called members only.
 */
package com.digits.sdk.android;

import java.io.Serializable;

public class aq implements Serializable {
    private final int code;

    public aq(int code) {
        this.code = code;
    }

    /** The error code. */
    public int a() {
        return code;
    }
}
