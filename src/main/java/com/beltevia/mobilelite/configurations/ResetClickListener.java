package com.beltevia.mobilelite.configurations;

import android.view.View;

/**
 * Forwards the click to SettingActivity.confirmReset and holds no other state.
 */
final class ResetClickListener implements View.OnClickListener {
    final SettingActivity activity;

    ResetClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.confirmReset();
    }
}
