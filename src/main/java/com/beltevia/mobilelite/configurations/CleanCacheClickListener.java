package com.beltevia.mobilelite.configurations;

import android.view.View;

/**
 * Forwards the click to SettingActivity.confirmClearCache and holds no other state.
 */
final class CleanCacheClickListener implements View.OnClickListener {
    final SettingActivity activity;

    CleanCacheClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        SettingActivity.confirmClearCache(activity);
    }
}
