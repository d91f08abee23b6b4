package com.beltevia.mobilelite.file;

import android.view.View;
import android.widget.AdapterView;

final class FileItemClickListener implements AdapterView.OnItemClickListener {
	final FilePickerActivity activity;

	FileItemClickListener(FilePickerActivity paramFilePickerActivity) {
		this.activity = paramFilePickerActivity;
	}

	
	public final void onItemClick(AdapterView<?> paramAdapterView,
			View paramView, int paramInt, long paramLong) {
		// A checkbox tap takes the same path, so both forward the row position to toggleSelection.
		this.activity.toggleSelection(paramInt);
	}
}
