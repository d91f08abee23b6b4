package com.beltevia.mobilelite.configurations;

import android.view.View;

/**
 * Forwards the click to SettingActivity.showShutdownPicker and holds no other state.
 */
final class SleepTimeoutClickListener implements View.OnClickListener {
    final SettingActivity activity;

    SleepTimeoutClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        SettingActivity.showShutdownPicker(activity);
    }
}
