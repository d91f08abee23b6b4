/*
 * Starts a fresh ForgetTask each time the dialog is dismissed; the byte argument only selects the
 * package-visible constructor.
 */
package com.beltevia.mobilelite.configurations;

import android.content.DialogInterface;

final class ForgetDismissListener implements DialogInterface.OnDismissListener {
    final SettingActivity activity;

    ForgetDismissListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        new ForgetTask(activity, (byte) 0).execute();
    }
}
