/*
 * Sets the owning FileOpener's busy flag when the overwrite prompt is dismissed through its OK
 * action.
 */
package com.beltevia.mobilelite.file;

import android.content.DialogInterface;

final class OverwriteDismissListener implements DialogInterface.OnDismissListener {
	final FileOpener owner;
	OverwriteDismissListener(FileOpener owner) {
		this.owner = owner;
	}
	@Override
	public final void onDismiss(DialogInterface dialog) {
		owner.busy = true;
	}
}
