package com.beltevia.mobilelite.file;

import android.view.View;

final class FilePickerClickListener implements View.OnClickListener {
	final FilePickerActivity activity;

	FilePickerClickListener(FilePickerActivity pickerActivity) {
		this.activity = pickerActivity;
	}
	
	
	/**
	 * Confirm button: hands the click to showAddConfirmation of this activity.
	 */
	public final void onClick(View view) {
		this.activity.showAddConfirmation();
	}
}
