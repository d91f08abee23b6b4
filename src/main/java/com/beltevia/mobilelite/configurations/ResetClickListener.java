package com.beltevia.mobilelite.configurations;

import android.view.View;

/**
 * Forwards the click to SettingActivity.onThreeGClicked (set up 3G, or confirm and reset it) and
 * holds no other state.
 */
final class ResetClickListener implements View.OnClickListener {
    final SettingActivity activity;

    ResetClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SettingActivity.onThreeGClicked(activity);
    }
}
