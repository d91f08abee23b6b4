package com.beltevia.mobilelite.file;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
	final FolderListAdapter adapter;

	ToggleClickListener(FolderListAdapter paramFolderListAdapter) {
		this.adapter = paramFolderListAdapter;
	}

	
	/**
	 * Up-level icon on the collapsed header: goes up through the activity's goUp.
	 */
	public final void onClick(View paramView) {
		this.adapter.activity.goUp();
	}
}
