/*
 * Moves the picker up one folder level by calling goUp on the activity behind the
 * FolderListAdapter it was built with.
 */
package com.beltevia.mobilelite.file;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
	final FolderListAdapter adapter;

	ToggleClickListener(FolderListAdapter folderAdapter) {
		this.adapter = folderAdapter;
	}

	
	public final void onClick(View view) {
		this.adapter.activity.goUp();
	}
}
