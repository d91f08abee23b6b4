/*
 * Stand-in for the Twitter kit's result callback (obfuscated com.twitter.sdk.android.core.d): a plain
 * stand-in, called members only.
 */
package com.twitter.sdk.android.core;

public abstract class d<T> {
    public d() {
    }

    /** Success. */
    public abstract void a(q<T> result);

    /** Failure. */
    public abstract void a(z exception);
}
