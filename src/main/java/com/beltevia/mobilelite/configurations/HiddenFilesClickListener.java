package com.beltevia.mobilelite.configurations;

import android.view.View;

/**
 * Forwards the click to SettingActivity.toggleHiddenFiles and holds no other state.
 */
final class HiddenFilesClickListener implements View.OnClickListener {
    final SettingActivity activity;

    HiddenFilesClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SettingActivity.toggleHiddenFiles(activity);
    }
}
