/*
 * Starts a fresh RefreshTask each time the dialog is dismissed, so cache cleaning and the screen
 * refresh follow the dialog closing.
 */
package com.beltevia.mobilelite.configurations;

import android.content.DialogInterface;

final class RefreshDismissListener implements DialogInterface.OnDismissListener {
    final SettingActivity activity;

    RefreshDismissListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        new RefreshTask(activity, (byte) 0).execute();
    }
}
