/*
 * Code-entry screen built on DigitsActionBarActivity. b(Bundle) finds the edit field, state button
 * and two text views, and reads the receiver, request id, user id and phone number from the
 * extras. It then builds an av from them into the inherited field d and returns it. a(Bundle)
 * names only receiver, request_id and user_id as required keys, so phone_number may be absent, in
 * which case getString gives null.
 */
package com.digits.sdk.android;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * LoginCodeActionBarActivity extends DigitsActionBarActivity to allow the user to enter
 * a verification code to log in to Digits.
 */
public class LoginCodeActionBarActivity extends DigitsActionBarActivity {
    EditText a_4;
    StateButton b;
    TextView c;

    @Override
    final int a() {
        return bl.a;
    }

    @Override
    final void a(TextView view) {
        view.setVisibility(View.GONE);
    }

    @Override
    final void a(StateButton button) {
        button.a(bm.g, bm.h, bm.g);
        button.c();
        super.a(button);
    }

    @Override
    final boolean a(Bundle extras) {
        return g.a(extras, "receiver", "request_id", "user_id");
    }

    @Override
    final an b(Bundle extras) {
        a_4 = (EditText) findViewById(bk.a);
        b = (StateButton) findViewById(bk.c);
        c = (TextView) findViewById(bk.p);
        TextView resendCodeView = (TextView) findViewById(bk.j);
        ResultReceiver resultReceiver = extras.getParcelable("receiver");
        String requestId = extras.getString("request_id");
        long userId = extras.getLong("user_id");
        String phoneNumber = extras.getString("phone_number");

        // The av is stored in d before the views are set up below, and the same object is
        // returned.
        d = new av(resultReceiver, b,
                a_4, requestId, userId, phoneNumber);

        a(a_4);
        a(b);
        c.setVisibility(View.GONE);
        b(resendCodeView);
        a.a.a.a.a.b.l.b(this, a_4);

        return d;
    }

}
