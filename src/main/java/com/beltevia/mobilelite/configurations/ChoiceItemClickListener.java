package com.beltevia.mobilelite.configurations;

import android.view.View;
import android.widget.AdapterView;

final class ChoiceItemClickListener implements AdapterView.OnItemClickListener {

	final ChoiceDialog dialog;
	
	ChoiceItemClickListener(ChoiceDialog dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * Dismisses first, then reports the position. With no listener set, a click only closes the
	 * dialog.
	 */
	@Override
	public final void onItemClick(final AdapterView<?> arg0, final View arg1, final int arg2, final long arg3) {
		dialog.dismiss();
		if (dialog.listener != null) {
			dialog.listener.onItemSelected(arg2);
		}
	}

}
