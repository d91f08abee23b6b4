package com.beltevia.mobilelite.configurations;

import android.view.View;

/**
 * Forwards the click to SettingActivity.onSecurityClicked and holds no other state.
 */
final class ApPasswordClickListener implements View.OnClickListener {
    final SettingActivity activity;

    ApPasswordClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SettingActivity.onSecurityClicked(activity);
    }
}
