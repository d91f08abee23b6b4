package com.beltevia.mobilelite.configurations;

import android.content.DialogInterface;

/**
 * Reaches the activity through the parent click listener, then calls toggleReboot.
 */
final class RebootDismissListener implements DialogInterface.OnDismissListener {
    final RebootClickListener parent;

    RebootDismissListener(RebootClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        parent.activity.toggleReboot();
    }
}
