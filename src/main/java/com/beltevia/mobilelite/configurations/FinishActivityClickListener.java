/*
 * Ends the Mobile3G settings screen on a click by finishing the stored activity, with nothing
 * saved.
 */
package com.beltevia.mobilelite.configurations;

import android.view.View;

final class FinishActivityClickListener implements View.OnClickListener {
    final Mobile3GActivity activity;

    FinishActivityClickListener(Mobile3GActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        this.activity.finish();
    }
}
