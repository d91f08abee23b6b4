/*
 * Stand-in for the Digits kit's callback of the Twitter login screen (obfuscated com.digits.sdk.android.bq): a
 * plain stand-in, called members only. A login keeps the session and closes the screen; no network.
 */
package com.digits.sdk.android;

import android.app.Activity;
import android.os.ResultReceiver;

import com.twitter.sdk.android.a_2;
import com.twitter.sdk.android.core.ac;
import com.twitter.sdk.android.core.d;
import com.twitter.sdk.android.core.q;
import com.twitter.sdk.android.core.z;

final class bq extends d<ac> {
    private final Activity activity;
    private final a_2.Sessions sessions;

    bq(ResultReceiver resultReceiver, Activity activity, a_2.Sessions sessions) {
        this.activity = activity;
        this.sessions = sessions;
    }

    @Override
    public void a(q<ac> result) {
        sessions.a(result.data);
        activity.finish();
    }

    @Override
    public void a(z exception) {
    }
}
