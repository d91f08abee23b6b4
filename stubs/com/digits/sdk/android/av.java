/*
 * Stand-in for the Digits kit's controller of the login code screen (obfuscated com.digits.sdk.android.av): a
 * plain stand-in, called members only. It sends no code and reaches no network.
 */
package com.digits.sdk.android;

import android.os.ResultReceiver;
import android.widget.EditText;

final class av implements an {
    av(ResultReceiver resultReceiver, StateButton sendButton, EditText codeField, String requestId, long userId,
            String phoneNumber) {
    }
}
