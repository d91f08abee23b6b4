/*
 * Stand-in for the Digits kit's button with a start, progress and finish text
 * (com.digits.sdk.android.StateButton): a plain stand-in, called members only.
 */
package com.digits.sdk.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class StateButton extends Button {
    private int startText;

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the texts (string resources) of the start, progress and finish states. */
    public void a(int startText, int progressText, int finishText) {
        this.startText = startText;
    }

    /** Shows the start state. */
    public void c() {
        setText(startText);
        setEnabled(true);
    }
}
