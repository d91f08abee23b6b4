/*
 * Clears the owning FileOpener's paused flag whenever the dialog it is attached to is dismissed,
 * however that happens.
 */
package com.beltevia.mobilelite.file;

import android.content.DialogInterface;

final class ActionDismissListener implements DialogInterface.OnDismissListener {
	final FileOpener owner;
	ActionDismissListener(FileOpener owner) {
		this.owner = owner;
	}
	@Override
	public final void onDismiss(DialogInterface dialog) {
		owner.paused = false;
	}
}
