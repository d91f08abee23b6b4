/*
 * Cancel button handler: it calls the dialog's stored cancel listener, if any, and then dismisses
 * the dialog.
 */
package com.beltevia.mobilelite.view;

import android.view.View;

final class MessageDialogCancelClickListener implements View.OnClickListener {
    final MessageDialog dialog;

    MessageDialogCancelClickListener(MessageDialog messageDialog) {
        dialog = messageDialog;
    }

    @Override
    public final void onClick(View view) {
        if (dialog.cancelListener != null) {
            dialog.cancelListener.onCancel(dialog);
        }
        dialog.dismiss();
    }

}
