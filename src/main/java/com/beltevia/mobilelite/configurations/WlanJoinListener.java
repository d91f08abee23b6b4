/*
 * Builds a WifiNetwork from the SSID and password entered in the join dialog and saves it with
 * SaveWlanTask.
 */
package com.beltevia.mobilelite.configurations;

import android.text.TextUtils;

final class WlanJoinListener implements JoinListener {
    final SetWLANActivity activity;

    WlanJoinListener(SetWLANActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onJoin(String ssid, String password) {
        WifiNetwork network = new WifiNetwork();
        network.ssid = ssid;
        network.password = password;
        // An empty password marks the network as unsecured.
        network.secured = !TextUtils.isEmpty(password);
        new SaveWlanTask(this.activity, (byte) 0).execute(new WifiNetwork[]{network});
    }
}
