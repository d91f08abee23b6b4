/*
 * Turns a tap on a row's checkbox into a selection toggle on the adapter's activity, using the row
 * position stored in the view's tag.
 */
package com.beltevia.mobilelite.file;

import android.view.View;

final class CheckboxClickListener implements View.OnClickListener {
	final FileListAdapter adapter;

	CheckboxClickListener(FileListAdapter fileAdapter) {
		this.adapter = fileAdapter;
	}

	
	public final void onClick(View view) {
		// The tag must be an Integer; FileListAdapter.getView sets it to the current row position
		// on every bind.
		this.adapter.activity.toggleSelection(
				(Integer) view.getTag());
	}
}
