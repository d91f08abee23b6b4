/*
 * Stand-in for the Twitter kit's user session (obfuscated com.twitter.sdk.android.core.ac): a plain stand-in.
 */
package com.twitter.sdk.android.core;

public class ac {
}
