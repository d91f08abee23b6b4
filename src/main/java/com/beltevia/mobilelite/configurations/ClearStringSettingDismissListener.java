/*
 * Starts a new StringSettingTask with an empty string each time the dialog is dismissed; a fresh
 * task is needed because an AsyncTask instance runs only once.
 */
package com.beltevia.mobilelite.configurations;

import android.content.DialogInterface;

final class ClearStringSettingDismissListener implements DialogInterface.OnDismissListener {
    final SettingActivity activity;

    ClearStringSettingDismissListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        new StringSettingTask(activity).execute("");
    }
}
