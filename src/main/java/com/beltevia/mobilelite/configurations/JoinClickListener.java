/*
 * On a click, reads the SSID and password from its JoinNetworkDialog. If the SSID is non-empty, it
 * closes the dialog and passes both values to the dialog's listener.
 */
package com.beltevia.mobilelite.configurations;

import android.text.TextUtils;
import android.view.View;

final class JoinClickListener implements View.OnClickListener {
    final JoinNetworkDialog dialog;

    JoinClickListener(JoinNetworkDialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(View v) {
        String ssid = this.dialog.ssidInput.getText().toString();
        String password = this.dialog.passwordInput.getText().toString();
        // An empty SSID keeps the dialog open and calls no one.
        if (!TextUtils.isEmpty(ssid)) {
            this.dialog.dismiss();
            if (this.dialog.listener != null) {
                this.dialog.listener.onJoin(ssid, password);
            }
        }
    }
}
