/*
 * Holds the child views of one file row, so FileListAdapter.getView can rebind a recycled row
 * without looking them up again.
 */
package com.beltevia.mobilelite.file;

import android.widget.ImageView;
import android.widget.TextView;

final class FileItemViewHolder {
	ImageView actionIcon;
	ImageView icon;
	int position;
	TextView subtitleView;
	TextView titleView;
	final FileListAdapter adapter;

	FileItemViewHolder(FileListAdapter fileAdapter) {
		this.adapter = fileAdapter;
	}
}
