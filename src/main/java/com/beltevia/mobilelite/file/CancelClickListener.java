/*
 * Closes the picker screen when its view is clicked, by calling finish on the FilePickerActivity
 * passed in at construction.
 */
package com.beltevia.mobilelite.file;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	final FilePickerActivity activity;

	CancelClickListener(FilePickerActivity pickerActivity) {
		this.activity = pickerActivity;
	}
	
	
	public final void onClick(View view) {
		this.activity.finish();
	}
}
