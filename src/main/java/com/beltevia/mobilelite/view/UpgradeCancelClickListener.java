/*
 * Cancel button handler for UpgradeDialog: it sets the shared abort flag, which the upload task
 * checks, and dismisses the dialog.
 */
package com.beltevia.mobilelite.view;

import android.view.View;

final class UpgradeCancelClickListener implements View.OnClickListener {
    final UpgradeDialog dialog;

    UpgradeCancelClickListener(UpgradeDialog upgradedialog) {
        dialog = upgradedialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.upgradeAborted = true;
        dialog.dismiss();
    }
}
