/*
 * Dismiss handler for the firmware update dialog; it asks the checking task's view to show its
 * prompt dialog.
 */
package com.beltevia.mobilelite;

import android.content.DialogInterface;

final class FirmwareUpdateDismissListener implements DialogInterface.OnDismissListener {
    final FirmwareCheckTask task;

    FirmwareUpdateDismissListener(FirmwareCheckTask parent) {
        task = parent;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        task.view.showPromptDialog();
    }
}
