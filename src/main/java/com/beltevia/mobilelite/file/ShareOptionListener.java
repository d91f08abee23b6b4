/*
 * Receives the ShareType constant of the button tapped in ShareDialog, after the dialog has been
 * dismissed.
 */
package com.beltevia.mobilelite.file;

public interface ShareOptionListener {
	void onShareTypeSelected(int type);
}
