package com.beltevia.mobilelite.configurations;

import android.view.View;

/**
 * Forwards the click to SettingActivity.onWifiClicked and holds no other state.
 */
final class WifiClickListener implements View.OnClickListener {
    final SettingActivity activity;

    WifiClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SettingActivity.onWifiClicked(activity);
    }
}
