/*
 * Stand-in for the Twitter kit's consumer key and secret holder (com.twitter.sdk.android.core.TwitterAuthConfig):
 * a plain stand-in, called members only.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    final String consumerKey;
    final String consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }
}
