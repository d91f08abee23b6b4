package com.beltevia.mobilelite.configurations;

import android.view.View;

/**
 * Forwards the click to SettingActivity.openWlanSettings and holds no other state.
 */
final class WifiNetworkClickListener implements View.OnClickListener {
    final SettingActivity activity;

    WifiNetworkClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SettingActivity.openWlanSettings(activity);
    }
}
