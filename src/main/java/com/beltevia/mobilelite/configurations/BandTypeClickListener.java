/*
 * Click handler that hands each tap to the activity's pickBandType method, holding only the
 * activity reference.
 */
package com.beltevia.mobilelite.configurations;

import android.view.View;

final class BandTypeClickListener implements View.OnClickListener {
    final SettingActivity activity;

    BandTypeClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.pickBandType();
    }
}
