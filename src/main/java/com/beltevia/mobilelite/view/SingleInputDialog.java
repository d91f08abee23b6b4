package com.beltevia.mobilelite.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beltevia.mobilelite.R;

/**
 * A dialog with one text field
 */
public final class SingleInputDialog extends Dialog {

	/** The text input field */
	public EditText input;
	/** The button use to invoke callback/listener */
	public Button doneButton;
	/** The top label */
	public TextView titleLabel;
	/** The lower label */
	public TextView subtitleLabel;
	/** The listener to be notified about the input event */
	TextInputListener listener;
	
	/**
	 * Constructs the class instance with the context 
	 * 
	 * @param context The context to use
	 */
	public SingleInputDialog(final Context context) {
		super(context, R.style.DialogTheme);
		
		// The content view must be set before the findViewById calls below, or they would return
		// null.
		setContentView(R.layout.dlg_single_input);
		
		input = (EditText)findViewById(R.id.text_input);
		doneButton = (Button)findViewById(R.id.button_done);
		titleLabel = (TextView)findViewById(R.id.label_title);
		subtitleLabel = (TextView)findViewById(R.id.label_subtitle);
		// The click reads the listener field when it fires, so setListener may be called after
		// construction.
		doneButton.setOnClickListener(new SingleInputDialogClickListener(this));
	}
	
	/**
	 * The text input listener setter
	 * 
	 * @param listener The listener to invoked 
	 */
	public final void setListener(final TextInputListener listener) { 
		// Null is allowed; the done button then only closes the dialog.
		this.listener = listener;
	}
	
}
