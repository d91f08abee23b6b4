package com.beltevia.mobilelite.file;

import android.view.View;
import android.widget.AdapterView;

final class FileItemClickListener implements AdapterView.OnItemClickListener {
	final FilePickerActivity activity;

	FileItemClickListener(FilePickerActivity pickerActivity) {
		this.activity = pickerActivity;
	}

	
	public final void onItemClick(AdapterView<?> parent,
			View view, int position, long id) {
		// A checkbox tap takes the same path, so both forward the row position to toggleSelection.
		this.activity.toggleSelection(position);
	}
}
