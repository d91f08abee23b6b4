/*
 * Click listener that dismisses its ChoiceDialog; the dialog attaches it to its dialog_content
 * view.
 */
package com.beltevia.mobilelite.configurations;

import android.view.View;

final class ChoiceDismissListener implements View.OnClickListener {

	final ChoiceDialog dialog;
	
	ChoiceDismissListener(ChoiceDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View view) {
		dialog.dismiss();
	}

}
