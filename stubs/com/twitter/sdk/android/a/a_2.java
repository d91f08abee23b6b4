/*
 * Stand-in for the Twitter kit's tweet composer kit (obfuscated com.twitter.sdk.android.a.a, named a_2),
 * handed to Fabric: a plain stand-in, called members only.
 */
package com.twitter.sdk.android.a;

public class a_2 {
    public a_2() {
    }
}
