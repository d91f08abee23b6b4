/*
 * Closes the WLAN settings screen on a click by finishing the SetWLANActivity it was created with.
 */
package com.beltevia.mobilelite.configurations;

import android.view.View;

final class CloseWlanClickListener implements View.OnClickListener {
    final SetWLANActivity activity;

    CloseWlanClickListener(SetWLANActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        this.activity.finish();
    }
}
