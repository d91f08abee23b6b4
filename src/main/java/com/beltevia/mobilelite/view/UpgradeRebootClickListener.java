/*
 * Reboot button handler: each click starts a new UpgradeWaitTask for the dialog.
 */
package com.beltevia.mobilelite.view;

import android.view.View;

final class UpgradeRebootClickListener implements View.OnClickListener {
    final UpgradeDialog dialog;

    UpgradeRebootClickListener(UpgradeDialog upgradedialog) {
        dialog = upgradedialog;
    }

    @Override
    public final void onClick(View v) {
        new UpgradeWaitTask(dialog).execute();
    }
}
