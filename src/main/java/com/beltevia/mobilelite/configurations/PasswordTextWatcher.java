/*
 * Keeps the Done button of a SetPasswordDialog in step with its two password fields, checking the
 * pair again after each edit to either field.
 */
package com.beltevia.mobilelite.configurations;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import com.beltevia.mobilelite.R;

final class PasswordTextWatcher implements TextWatcher {
    final SetPasswordDialog dialog;
    final Button doneButton;

    PasswordTextWatcher(SetPasswordDialog dialog, Button button) {
        this.dialog = dialog;
        this.doneButton = button;
    }

    public final void afterTextChanged(Editable s) {
        String pwd1 = this.dialog.password1Input.getText().toString();
        String pwd2 = this.dialog.password2Input.getText().toString();
        // Done is enabled only when both entries match, have at least 8 characters and contain no
        // quote according to RouterController.hasQuote. For example, "abc12345" typed twice
        // passes, while "abc1234" fails on length. A disabled button is grayed, an enabled one
        // turns blue.
        if (!pwd1.equals(pwd2) || pwd1.length() < 8 || RouterController.hasQuote(pwd1)) {
            this.doneButton.setEnabled(false);
            this.doneButton.setTextColor(this.dialog.getContext().getResources().getColor(R.color.core_gray2));
            return;
        }
        this.doneButton.setEnabled(true);
        this.doneButton.setTextColor(this.dialog.getContext().getResources().getColor(R.color.core_blue3));
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
