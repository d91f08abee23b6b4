/*
 * Stand-in for the Twitter kit's tweet composer builder (obfuscated com.twitter.sdk.android.a.b): a plain
 * stand-in, called members only. It reaches no network: showing the composer posts the tweet at once, keeps
 * it as the last posted one and reports done with a toast.
 */
package com.twitter.sdk.android.a;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

public class b {
    /** The last tweet posted, or null. */
    public static b lastPosted;

    private final Context context;
    public String text;
    public Uri image;

    public b(Context context) {
        this.context = context;
    }

    /** Sets the text. */
    public b a(String text) {
        this.text = text;
        return this;
    }

    /** Sets the picture. */
    public b a(Uri image) {
        this.image = image;
        return this;
    }

    /** Shows the composer. */
    public void a() {
        lastPosted = this;
        Toast.makeText(context, "Tweet posted", Toast.LENGTH_SHORT).show();
    }
}
