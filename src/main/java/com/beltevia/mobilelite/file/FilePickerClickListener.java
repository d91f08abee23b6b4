package com.beltevia.mobilelite.file;

import android.view.View;

final class FilePickerClickListener implements View.OnClickListener {
	final FilePickerActivity activity;

	FilePickerClickListener(FilePickerActivity paramFilePickerActivity) {
		this.activity = paramFilePickerActivity;
	}
	
	
	/**
	 * Confirm button: hands the click to showAddConfirmation of this activity.
	 */
	public final void onClick(View paramView) {
		this.activity.showAddConfirmation();
	}
}
