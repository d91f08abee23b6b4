package com.beltevia.mobilelite.configurations;

import android.view.View;

/**
 * Forwards the click to SettingActivity.onWifiClicked (forget the joined network, or pick one) and
 * holds no other state.
 */
final class ClearSsidClickListener implements View.OnClickListener {
    final SettingActivity activity;

    ClearSsidClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SettingActivity.onWifiClicked(activity);
    }
}
