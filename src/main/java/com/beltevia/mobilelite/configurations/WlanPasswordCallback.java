/*
 * Applies a password entered for the network at the stored list position and saves that network
 * with SaveWlanTask.
 */
package com.beltevia.mobilelite.configurations;

import android.text.TextUtils;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.view.MessageDialog;

final class WlanPasswordCallback implements PasswordEnteredListener {
    final SetWLANActivity activity;
    final int index;

    WlanPasswordCallback(SetWLANActivity activity, int i) {
        this.activity = activity;
        this.index = i;
    }

    @Override
    public final void onPasswordEntered(String password) {
        // An empty entry only shows a warning, and nothing is saved.
        if (TextUtils.isEmpty(password)) {
            MessageDialog.create(this.activity, R.string.warning, R.string.password_is_empty).show();
            return;
        }
        WifiNetwork network = this.activity.networks.get(this.index);
        // The password is set on the list's own entry object, so the activity's list reflects it
        // too.
        network.password = password;
        new SaveWlanTask(this.activity, (byte) 0).execute(new WifiNetwork[]{network});
    }
}
