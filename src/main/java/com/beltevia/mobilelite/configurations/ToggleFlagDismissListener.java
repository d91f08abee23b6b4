/*
 * Starts a fresh ToggleFlagTask, with no arguments, each time the confirm dialog is dismissed,
 * since an AsyncTask instance runs only once.
 */
package com.beltevia.mobilelite.configurations;

import android.content.DialogInterface;

final class ToggleFlagDismissListener implements DialogInterface.OnDismissListener {
    final SettingActivity activity;

    ToggleFlagDismissListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        new ToggleFlagTask(activity).execute();
    }
}
