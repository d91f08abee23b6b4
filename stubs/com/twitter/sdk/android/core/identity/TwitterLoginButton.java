/*
 * Stand-in for the Twitter kit's login button (com.twitter.sdk.android.core.identity.TwitterLoginButton): a
 * plain stand-in, called members only. It reaches no network: a click signs in at once and reports the
 * logged-in session to the callback.
 */
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.ac;
import com.twitter.sdk.android.core.d;
import com.twitter.sdk.android.core.q;

public class TwitterLoginButton extends Button {
    private d<ac> callback;

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                logIn();
            }
        });
    }

    /** Sets the callback told about the login. */
    public void a(d<ac> callback) {
        this.callback = callback;
    }

    /** Result of a login screen; this stand-in opens none, so there is nothing to finish. */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    private void logIn() {
        ac session = new ac();
        com.twitter.sdk.android.a_2.e().a(session);
        if (callback != null) {
            callback.a(new q<ac>(session));
        }
    }
}
