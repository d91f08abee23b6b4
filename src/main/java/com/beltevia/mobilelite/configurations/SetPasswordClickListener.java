/*
 * Validates the two password fields of a SetPasswordDialog when Done is pressed, then hands the
 * password on.
 */
package com.beltevia.mobilelite.configurations;

import android.text.TextUtils;
import android.view.View;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.view.MessageDialog;

final class SetPasswordClickListener implements View.OnClickListener {
    final SetPasswordDialog dialog;

    SetPasswordClickListener(SetPasswordDialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(View v) {
        String pwd1 = this.dialog.password1Input.getText().toString();
        String pwd2 = this.dialog.password2Input.getText().toString();
        // Failing the match or the 8-character check shows an error dialog over the still-open
        // password dialog.
        if (!TextUtils.equals(pwd1, pwd2) || pwd1.length() < 8) {
            MessageDialog dlg = new MessageDialog(this.dialog.getContext());
            dlg.setTitle(R.string.error);
            dlg.setMessage(R.string.password_mismatch);
            dlg.show();
            return;
        }
        // The listener gets the first entry before the dialog is dismissed; without a listener the
        // dialog just closes.
        if (this.dialog.listener != null) {
            this.dialog.listener.onPasswordSet(pwd1);
        }
        this.dialog.dismiss();
    }
}
