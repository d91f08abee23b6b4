/*
 * When the dialog closes, runs ForgetWlanTask on the network at the stored position. That index
 * must still be valid in the activity's networks list.
 */
package com.beltevia.mobilelite.configurations;

import android.content.DialogInterface;

final class WlanDismissListener implements DialogInterface.OnDismissListener {
    final SetWLANActivity activity;
    final int index;

    WlanDismissListener(SetWLANActivity activity, int i) {
        this.activity = activity;
        this.index = i;
    }

    public final void onDismiss(DialogInterface dialog) {
        new ForgetWlanTask(this.activity).execute(new WifiNetwork[]{this.activity.networks.get(this.index)});
    }
}
