package com.beltevia.mobilelite.configurations;

import android.view.View;

/**
 * Forwards the click to SettingActivity.showChannelPicker and holds no other state.
 */
final class ChannelClickListener implements View.OnClickListener {
    final SettingActivity activity;

    ChannelClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SettingActivity.showChannelPicker(activity);
    }
}
