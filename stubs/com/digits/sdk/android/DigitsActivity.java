/*
 * Stand-in for the Digits kit's base of its screens (com.digits.sdk.android.DigitsActivity): a plain stand-in,
 * the members its screens override and call. It sends no code and reaches no network.
 */
package com.digits.sdk.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

public abstract class DigitsActivity extends Activity {
    /** The screen's controller. */
    an d;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(a());
        Bundle extras = getIntent().getExtras();
        if (!a(extras)) {
            finish();
            return;
        }
        d = b(extras);
    }

    /** The screen's layout. */
    abstract int a();

    /** Sets up the terms text. */
    abstract void a(TextView view);

    /** Whether the extras hold what the screen needs. */
    abstract boolean a(Bundle extras);

    /** Looks up the screen's views and makes its controller. */
    abstract an b(Bundle extras);

    /** Sets up the send button. */
    void a(StateButton button) {
    }

    /** Sets up the input field. */
    void a(EditText editText) {
    }

    /** Sets up the resend text. */
    void b(TextView view) {
    }
}
