/*
 * Handles a row tap in ChoiceDialog's list by first dismissing the dialog, then passing the tapped
 * position to the dialog's listener if one has been set.
 */
package com.beltevia.mobilelite.configurations;

import android.view.View;
import android.widget.AdapterView;

final class ChoiceItemClickListener implements AdapterView.OnItemClickListener {

	final ChoiceDialog dialog;
	
	ChoiceItemClickListener(ChoiceDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		dialog.dismiss();
		if (dialog.listener != null) {
			dialog.listener.onItemSelected(position);
		}
	}

}
