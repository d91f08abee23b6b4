package com.beltevia.mobilelite.configurations;

import android.view.View;

/**
 * Forwards the click to SettingActivity.showRenameDialog and holds no other state.
 */
final class SsidInputClickListener implements View.OnClickListener {
    final SettingActivity activity;

    SsidInputClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SettingActivity.showRenameDialog(activity);
    }
}
