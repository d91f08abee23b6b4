/*
 * Stand-in for the Twitter kit's call result (obfuscated com.twitter.sdk.android.core.q): a plain stand-in.
 */
package com.twitter.sdk.android.core;

public class q<T> {
    public final T data;

    public q(T data) {
        this.data = data;
    }
}
