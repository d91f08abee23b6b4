/*
 * Passes a click on to the static Mobile3GActivity.saveSettings with the stored activity, which
 * does the actual saving.
 */
package com.beltevia.mobilelite.configurations;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
    final Mobile3GActivity activity;

    ConfirmClickListener(Mobile3GActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        Mobile3GActivity.saveSettings(this.activity);
    }
}
