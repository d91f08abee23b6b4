/*
 * Dialog that shows one network's signal icon and SSID and collects a typed password. The
 * constructor inflates the layout, looks up its views and labels the done button with the
 * upper-cased connect string. updateNetwork fills in the network, and submit passes the text to
 * the listener set with setListener before closing.
 */
package com.beltevia.mobilelite.configurations;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.storage.StorageManager;

public final class WifiAuthDialog extends Dialog {
    public TextView titleLabel;
    public TextView subtitleLabel;
    public EditText ssidInput;
    public TextView ssidLabel;

    public ImageView iconView;

    public Button doneButton;

    public WifiAuthDialog(Context context) {
        super(context, R.style.DialogTheme);

        setContentView(R.layout.dlg_auth_ssid);

        ssidInput = (EditText) findViewById(R.id.text_input);
        doneButton = (Button) findViewById(R.id.button_done);

        titleLabel = ((TextView) findViewById(R.id.label_title));
        subtitleLabel = ((TextView) findViewById(R.id.label_subtitle));
        doneButton.setText(StorageManager.getResourceString(R.string.connect).toUpperCase());

        iconView = (ImageView) findViewById(R.id.iv_icon);
        ssidLabel = (TextView) findViewById(R.id.label_ssid);

        doneButton.setOnClickListener(new BackClickListener(this));
    }

    // Hands the typed text to the listener and closes the dialog
    final void submit() {
        // The text is read at submit time, so every edit up to that moment is included.
        String input = ssidInput.getText().toString();
        // With no listener set, the text is dropped but the dialog still closes.
        if (listener != null) {
            listener.onPasswordEntered(input);
        }
        dismiss();
    }

    public final void updateNetwork(WifiNetwork network) {
        // Signal thresholds: above 90 gives four bars, above 75 three, above 40 two, above 15 one,
        // else none. For example, 80 gives three, and exactly 90 also gives three. Secured
        // networks use the lock variants.
        if (network.secured) {
            if (network.signalLevel > 90)
                iconView.setImageResource(R.drawable.ic_wifi_4_lock);
            else if (network.signalLevel > 75)
                iconView.setImageResource(R.drawable.ic_wifi_3_lock);
            else if (network.signalLevel > 40)
                iconView.setImageResource(R.drawable.ic_wifi_2_lock);
            else if (network.signalLevel > 15)
                iconView.setImageResource(R.drawable.ic_wifi_1_lock);
            else
                iconView.setImageResource(R.drawable.ic_wifi_0_lock);
        }
        else {
            if (network.signalLevel > 90)
                iconView.setImageResource(R.drawable.ic_wifi_4);
            else if (network.signalLevel > 75)
                iconView.setImageResource(R.drawable.ic_wifi_3);
            else if (network.signalLevel > 40)
                iconView.setImageResource(R.drawable.ic_wifi_2);
            else if (network.signalLevel > 15)
                iconView.setImageResource(R.drawable.ic_wifi_1);
            else
                iconView.setImageResource(R.drawable.ic_wifi_0);
        }
        ssidLabel.setText(network.ssid);
    }

    /**
     * Replaces any earlier listener; passing null makes submit only close the dialog.
     */
    public final void setListener(PasswordEnteredListener listener) {
        this.listener = listener;
    }

    PasswordEnteredListener listener;
}
