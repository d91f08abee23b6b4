/*
 * Maps a tab change to the picker's selection: tab 0 calls setAllSelected with true, and any other
 * index calls it with false.
 */
package com.beltevia.mobilelite.file;

import com.beltevia.mobilelite.view.TabSelectListener;

final class ModeChangeListener implements TabSelectListener {
	final FilePickerActivity activity;

	ModeChangeListener(FilePickerActivity pickerActivity) {
		this.activity = pickerActivity;
	}
	
	
	public final void onTabSelected(int index) {
		this.activity.setAllSelected(index == 0);
	}
}
