package com.beltevia.mobilelite.file;

import android.view.View;
import android.widget.AdapterView;

final class FolderItemClickListener implements AdapterView.OnItemClickListener {
	final FilePickerActivity activity;

	FolderItemClickListener(FilePickerActivity paramFilePickerActivity) {
		this.activity = paramFilePickerActivity;
	}
	

	public final void onItemClick(AdapterView<?> paramAdapterView,
			View paramView, int paramInt, long paramLong) {
		// Only the row position is forwarded; the adapter view, row view and id are ignored.
		this.activity.openFolder(paramInt);
	}
}
