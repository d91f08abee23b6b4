/*
 * Keeps only the activity it was built with and passes that activity to the static onWifiClicked;
 * the tapped view is ignored.
 */
package com.beltevia.mobilelite.configurations;

import android.view.View;

/**
 * Does the same as ClearSsidClickListener by calling SettingActivity.onWifiClicked.
 */
final class ClearSsidButtonClickListener implements View.OnClickListener {
    final SettingActivity activity;

    ClearSsidButtonClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SettingActivity.onWifiClicked(activity);
    }
}
