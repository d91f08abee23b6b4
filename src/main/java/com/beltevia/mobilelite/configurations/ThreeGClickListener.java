package com.beltevia.mobilelite.configurations;

import android.view.View;

/**
 * Forwards the click to SettingActivity.onThreeGClicked and holds no other state.
 */
final class ThreeGClickListener implements View.OnClickListener {
    final SettingActivity activity;

    ThreeGClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SettingActivity.onThreeGClicked(activity);
    }
}
