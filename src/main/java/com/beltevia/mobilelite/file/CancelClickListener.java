package com.beltevia.mobilelite.file;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	final FilePickerActivity activity;

	CancelClickListener(FilePickerActivity paramFilePickerActivity) {
		this.activity = paramFilePickerActivity;
	}
	
	
	/**
	 * Closes the picker without confirming anything.
	 */
	public final void onClick(View paramView) {
		this.activity.finish();
	}
}
