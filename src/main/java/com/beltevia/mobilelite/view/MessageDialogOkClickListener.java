/*
 * OK button handler: it dismisses the dialog first, then calls its stored dismiss listener, if one
 * was set.
 */
package com.beltevia.mobilelite.view;

import android.view.View;

final class MessageDialogOkClickListener implements View.OnClickListener {
    final MessageDialog dialog;

    MessageDialogOkClickListener(MessageDialog messageDialog) {
        dialog = messageDialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        if (dialog.dismissListener != null) {
            dialog.dismissListener.onDismiss(dialog);
        }
    }
}
