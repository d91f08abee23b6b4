/*
 * Handles the copy button of MoveFileDialog: it dismisses the dialog, then reports false (copy) to
 * the dialog's listener when one is set.
 */
package com.beltevia.mobilelite.file;

import android.view.View;

final class CopyClickListener implements View.OnClickListener {
	final MoveFileDialog dialog;

	CopyClickListener(MoveFileDialog moveDialog) {
		this.dialog = moveDialog;
	}

	
	public final void onClick(View view) {
		this.dialog.dismiss();
		if (this.dialog.listener != null)
			this.dialog.listener.onOperationResult(false);
	}
}
