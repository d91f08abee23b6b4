/*
 * Stand-in for the Twitter kit's exception (obfuscated com.twitter.sdk.android.core.z): a plain stand-in.
 */
package com.twitter.sdk.android.core;

public class z extends RuntimeException {
}
