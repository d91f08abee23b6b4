package com.beltevia.mobilelite.configurations;

import android.content.DialogInterface;

/**
 * Reaches the activity through the parent click listener, then calls reboot.
 */
final class RebootDismissListener implements DialogInterface.OnDismissListener {
    final RebootClickListener parent;

    RebootDismissListener(RebootClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        SettingActivity.reboot(parent.activity);
    }
}
