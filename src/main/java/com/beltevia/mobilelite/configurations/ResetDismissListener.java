/*
 * Starts a fresh ResetTask each time the confirm dialog is dismissed; the byte argument only
 * selects the package-visible constructor.
 */
package com.beltevia.mobilelite.configurations;

import android.content.DialogInterface;

final class ResetDismissListener implements DialogInterface.OnDismissListener {
    final SettingActivity activity;

    ResetDismissListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        new ResetTask(activity, (byte) 0).execute();
    }
}
