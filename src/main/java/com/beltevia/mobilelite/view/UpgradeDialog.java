/*
 * Firmware upgrade dialog that holds the views and the abort flag that FirmwareUploadTask updates.
 * Building it wires the reboot and cancel buttons and immediately starts the upload task, so the
 * upload begins as soon as the dialog is constructed, before it is shown. The dialog cannot be
 * closed by touching outside it.
 */
package com.beltevia.mobilelite.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.storage.StorageManager;

public final class UpgradeDialog extends Dialog {

    public TextView subtitleLabel;
    public Button rebootButton;
    public Button cancelButton;
    public ProgressBar progressBar;
    /**
     * Called by the upload and wait tasks after they dismiss the dialog.
     */
    DialogInterface.OnDismissListener dismissListener;
    /**
     * Shared abort flag: set by the cancel button and by upload failures, read by the upload task
     * and the progress callback.
     */
    boolean upgradeAborted;

    public UpgradeDialog(Context context) {
        super(context, R.style.DialogTheme);
        upgradeAborted = false;

        // Initiate component object
        setContentView(R.layout.dlg_upgrade_firmware);

        setCanceledOnTouchOutside(false);
        rebootButton = (Button) findViewById(R.id.button_reboot);
        cancelButton = (Button) findViewById(R.id.button_cancel);
        subtitleLabel = (TextView) findViewById(R.id.label_subtitle);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setMax(100);

        // Resource
        rebootButton.setText(StorageManager.getResourceString(R.string.reboot).toUpperCase());
        cancelButton.setText(StorageManager.getResourceString(R.string.cancel).toUpperCase());

        // Connect with listener
        rebootButton.setVisibility(View.GONE);
        rebootButton.setOnClickListener(new UpgradeRebootClickListener(this));
        cancelButton.setOnClickListener(new UpgradeCancelClickListener(this));

        // Start uploading task
        new FirmwareUploadTask(this).execute();
    }

    public final void setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }
}
