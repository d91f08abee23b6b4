/*
 * Asks for confirmation before a reboot: a warning dialog with upper-cased Yes and No labels,
 * whose OK dismissal reaches SettingActivity.reboot through RebootDismissListener.
 */
package com.beltevia.mobilelite.configurations;

import android.view.View;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.storage.StorageManager;
import com.beltevia.mobilelite.view.MessageDialog;

final class RebootClickListener implements View.OnClickListener {
    final SettingActivity activity;

    RebootClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MessageDialog dlg = MessageDialog.create(activity, R.string.warning, R.string.confirm_reboot);
        dlg.okButton.setText(StorageManager.getResourceString(R.string.yes).toUpperCase());
        dlg.cancelButton.setText(StorageManager.getResourceString(R.string.no).toUpperCase());
        // The listener gets this object rather than the activity, and reads the activity from its
        // field.
        dlg.setOkDismissListener(new RebootDismissListener(this));
        dlg.show();
    }
}
