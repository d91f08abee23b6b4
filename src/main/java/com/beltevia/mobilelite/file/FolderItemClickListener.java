/*
 * Forwards a tap on a folder list row to FilePickerActivity.openFolder with the raw row position,
 * which FolderListAdapter maps to a storage location at the root, or to the current folder (row 0)
 * and its subfolders.
 */
package com.beltevia.mobilelite.file;

import android.view.View;
import android.widget.AdapterView;

final class FolderItemClickListener implements AdapterView.OnItemClickListener {
	final FilePickerActivity activity;

	FolderItemClickListener(FilePickerActivity pickerActivity) {
		this.activity = pickerActivity;
	}
	

	public final void onItemClick(AdapterView<?> parent,
			View view, int position, long id) {
		this.activity.openFolder(position);
	}
}
