package com.beltevia.mobilelite.file;

import android.view.View;

final class CheckboxClickListener implements View.OnClickListener {
	final FileListAdapter adapter;

	CheckboxClickListener(FileListAdapter paramFileListAdapter) {
		this.adapter = paramFileListAdapter;
	}

	
	public final void onClick(View paramView) {
		// The position comes from the tag set in getView, so a checkbox tap counts as a tap on its
		// row.
		Integer localInteger = (Integer) paramView.getTag();
		this.adapter.activity.toggleSelection(
				localInteger.intValue());
	}
}
