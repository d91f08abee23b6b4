/*
 * Shows a themed dialog that asks for a new password twice. Done starts disabled, and one
 * PasswordTextWatcher on both fields enables it once the entries are valid.
 * SetPasswordClickListener checks the pair again on press and passes the password to the
 * PasswordListener set through setListener. The input fields are package-visible so both helpers
 * can read them.
 */
package com.beltevia.mobilelite.configurations;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.storage.StorageManager;

public final class SetPasswordDialog extends Dialog {
    PasswordListener listener;
    EditText password1Input;
    EditText password2Input;

    public SetPasswordDialog(Context context) {
        super(context, R.style.DialogTheme);
        this.setContentView(R.layout.dlg_set_password);
        Button doneButton = (Button) this.findViewById(R.id.button_done);
        doneButton.setText(StorageManager.getResourceString(R.string.done).toUpperCase());
        doneButton.setOnClickListener(new SetPasswordClickListener(this));
        // Done stays disabled and gray until the watcher accepts the entries.
        doneButton.setEnabled(false);
        doneButton.setTextColor(this.getContext().getResources().getColor(R.color.core_gray2));
        this.password1Input = (EditText) this.findViewById(R.id.text_password1);
        this.password2Input = (EditText) this.findViewById(R.id.text_password2);
        // Sharing one watcher means editing either field checks the whole pair again.
        PasswordTextWatcher pwdTextWatcher = new PasswordTextWatcher(this, doneButton);
        this.password1Input.addTextChangedListener(pwdTextWatcher);
        this.password2Input.addTextChangedListener(pwdTextWatcher);
    }

    public final void setListener(PasswordListener listener) {
        this.listener = listener;
    }
}
