/*
 * Click handler that closes the settings activity by calling its finish method; the clicked view
 * is ignored.
 */
package com.beltevia.mobilelite.configurations;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
    final SettingActivity activity;

    FinishClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
