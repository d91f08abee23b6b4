/*
 * Themed dialog showing a title, a message and an optional warning icon, with an OK button and a
 * cancel button. The icon and OK button start hidden; setWarningIcon shows the icon and
 * setOkDismissListener shows the OK button. Both buttons route through small click handlers that
 * read this dialog's listener fields.
 */
package com.beltevia.mobilelite.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevia.mobilelite.R;

public final class MessageDialog extends Dialog {

    public Button okButton;
    public Button cancelButton;
    private TextView titleLabel;
    private TextView messageLabel;
    private ImageView iconView;

    /**
     * Called by the OK button handler after it dismisses the dialog; kept apart from Dialog's own
     * dismiss listener.
     */
    DialogInterface.OnDismissListener dismissListener;
    DialogInterface.OnCancelListener cancelListener;

    public MessageDialog(Context context) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.dlg_message);

        titleLabel = (TextView) findViewById(R.id.label_title);
        messageLabel = (TextView) findViewById(R.id.label_message);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        okButton = (Button) findViewById(R.id.button_ok);
        cancelButton = (Button) findViewById(R.id.button_cancel);

        iconView.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);
        okButton.setOnClickListener(new MessageDialogOkClickListener(this));
        cancelButton.setOnClickListener(new MessageDialogCancelClickListener(this));
    }

    /**
     * Builds a dialog with the warning icon, title and message; the OK button stays hidden until
     * setOkDismissListener is called.
     */
    public static MessageDialog create(Context context, int titleResId, int messageResId) {
        MessageDialog dialog = new MessageDialog(context);
        dialog.setWarningIcon();
        dialog.setTitle(titleResId);
        dialog.setMessage(messageResId);
        return dialog;
    }

    public final void setWarningIcon() {
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.drawable.ic_warning);
    }

    public final void setMessage(int resId) {
        messageLabel.setText(resId);
    }

    /**
     * Setting the listener is also what makes the OK button appear; passing null still shows it.
     */
    public final void setOkDismissListener(DialogInterface.OnDismissListener listener) {
        okButton.setVisibility(View.VISIBLE);
        dismissListener = listener;
    }

    public final void setMessage(String text) {
        messageLabel.setText(text);
    }

    /**
     * The listener is only stored here, not handed to the base Dialog, so it runs from the cancel
     * button's handler and not through Dialog's own cancel path.
     */
    @Override
    public final void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    /**
     * Both setTitle overrides write to the layout's title label instead of the window title.
     */
    @Override
    public final void setTitle(int resId) {
        titleLabel.setText(resId);
    }

    @Override
    public final void setTitle(CharSequence text) {
        titleLabel.setText(text);
    }
}
