/*
 * Stand-in for the Twitter kit (com.twitter.sdk.android.Twitter, handed to Fabric at start): a plain stand-in,
 * called members only.
 */
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;

public class Twitter {
    final TwitterAuthConfig authConfig;

    public Twitter(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }
}
