/*
 * Dialog that asks whether the chosen items should be copied or moved. The constructor loads the
 * layout, upper-cases the localized button labels, and wires the copy and move buttons to
 * CopyClickListener and MoveClickListener. Both listeners dismiss the dialog and pass false or
 * true to the listener set here. The subtitle and path views are public so callers can fill them
 * in.
 */
package com.beltevia.mobilelite.file;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.storage.StorageManager;

public final class MoveFileDialog extends Dialog {
	public TextView subtitleView;
	public TextView pathView;
	/**
	 * May stay null; both button listeners check it before reporting.
	 */
	OperationListener listener;

	public MoveFileDialog(Context context) {
		super(context, R.style.DialogTheme);
		setContentView(R.layout.dlg_file_move);
		Button copyButton = (Button) findViewById(R.id.button_copy);
		Button moveButton = (Button) findViewById(R.id.button_move);
		subtitleView = (TextView) findViewById(R.id.label_subtitle);
		pathView = (TextView) findViewById(R.id.label_path);
		copyButton.setText(StorageManager.getResourceString(R.string.copy)
				.toUpperCase());
		moveButton.setText(StorageManager.getResourceString(R.string.move)
				.toUpperCase());
		copyButton.setOnClickListener(new CopyClickListener(this));
		moveButton.setOnClickListener(new MoveClickListener(this));
	}
	
	public final void setListener(OperationListener operationListener) {
		this.listener = operationListener;
	}
}
