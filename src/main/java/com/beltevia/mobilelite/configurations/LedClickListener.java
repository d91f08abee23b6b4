package com.beltevia.mobilelite.configurations;

import android.view.View;

/**
 * Forwards the click to SettingActivity.pickLed and holds no other state.
 */
final class LedClickListener implements View.OnClickListener {
    final SettingActivity activity;

    LedClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        activity.pickLed();
    }
}
