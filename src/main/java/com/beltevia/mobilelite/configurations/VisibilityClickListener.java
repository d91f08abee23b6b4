package com.beltevia.mobilelite.configurations;

import android.view.View;

/**
 * Forwards the click to SettingActivity.confirmToggleVisibility and holds no other state.
 */
final class VisibilityClickListener implements View.OnClickListener {
    final SettingActivity activity;

    VisibilityClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SettingActivity.confirmToggleVisibility(activity);
    }
}
