/*
 * Handles the move button of MoveFileDialog: it dismisses the dialog, then reports true (move) to
 * the dialog's listener when one is set.
 */
package com.beltevia.mobilelite.file;

import android.view.View;

final class MoveClickListener implements View.OnClickListener {
	final MoveFileDialog dialog;

	MoveClickListener(MoveFileDialog moveDialog) {
		this.dialog = moveDialog;
	}

	
	public final void onClick(View view) {
		this.dialog.dismiss();
		if (this.dialog.listener != null)
			this.dialog.listener.onOperationResult(true);
	}
}
