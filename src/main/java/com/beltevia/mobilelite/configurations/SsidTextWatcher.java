/*
 * Enables the Connect button of a JoinNetworkDialog only while its SSID field holds text, checking
 * again after every edit.
 */
package com.beltevia.mobilelite.configurations;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

final class SsidTextWatcher implements TextWatcher {
    final JoinNetworkDialog dialog;

    SsidTextWatcher(JoinNetworkDialog dialog) {
        this.dialog = dialog;
    }

    public final void afterTextChanged(Editable s) {
        // Clearing the field disables the button again, so a join cannot start without an SSID.
        if (TextUtils.isEmpty(this.dialog.ssidInput.getText().toString())) {
            this.dialog.doneButton.setEnabled(false);
        } else {
            this.dialog.doneButton.setEnabled(true);
        }
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
