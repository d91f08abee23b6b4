/*
 * Shows a themed dialog for joining a Wi-Fi network by SSID and password. The constructor attaches
 * SsidTextWatcher, which enables Connect only while an SSID is present, and JoinClickListener,
 * which reads both fields. The inputs and button are fields so these helpers can reach them. The
 * JoinListener given to setListener receives the result; without one, Connect only closes the
 * dialog.
 */
package com.beltevia.mobilelite.configurations;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.storage.StorageManager;

public final class JoinNetworkDialog extends Dialog {
    JoinListener listener;
    public EditText ssidInput;
    public EditText passwordInput;
    public Button doneButton;

    public JoinNetworkDialog(Context context) {
        super(context, R.style.DialogTheme);
        this.setContentView(R.layout.dlg_join_network);
        this.ssidInput = (EditText) this.findViewById(R.id.text_ssid);
        this.ssidInput.addTextChangedListener(new SsidTextWatcher(this));
        this.passwordInput = (EditText) this.findViewById(R.id.text_password);
        this.doneButton = (Button) this.findViewById(R.id.button_done);
        this.doneButton.setText(StorageManager.getResourceString(R.string.connect).toUpperCase());
        this.doneButton.setOnClickListener(new JoinClickListener(this));
    }

    public final void setListener(JoinListener listener) {
        this.listener = listener;
    }
}
