package com.beltevia.mobilelite.file;

import com.beltevia.mobilelite.view.TabSelectListener;

final class ModeChangeListener implements TabSelectListener {
	final FilePickerActivity activity;

	ModeChangeListener(FilePickerActivity paramFilePickerActivity) {
		this.activity = paramFilePickerActivity;
	}
	
	
	public final void onTabSelected(int paramInt) {
		// The flag passed is true only for tab 0; every other tab gives false.
		this.activity.setAllSelected(paramInt == 0);
	}
}
