/*
 * Builds the folder navigation list of FilePickerActivity from its pathStack. With an empty stack
 * it lists every storage location from StorageManager. Otherwise row 0 stands for the current
 * folder, with an up-level icon and an expand or collapse control. When foldersExpanded is true,
 * the subfolders in activity.fileItems follow from row 1. Rows are recycled through
 * FolderItemViewHolder, and click listeners are cleared on each bind so a recycled row does not
 * keep one from an earlier position.
 */
package com.beltevia.mobilelite.file;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.storage.FileEntry;
import com.beltevia.mobilelite.storage.StorageLocation;
import com.beltevia.mobilelite.storage.StorageManager;
import com.beltevia.mobilelite.storage.StorageType;

final class FolderListAdapter extends BaseAdapter {
	final FilePickerActivity activity;

	private LayoutInflater inflater;

	public FolderListAdapter(FilePickerActivity pickerActivity) {
		this.activity = pickerActivity;
		this.inflater = pickerActivity.getLayoutInflater();
	}

	
	/**
	 * For example, a non-empty stack with five entries in fileItems gives 6 rows when expanded and
	 * 1 when collapsed; at the root the count is the number of locations.
	 */
	public final int getCount() {
		
		if (this.activity.pathStack.size() == 0) {
			return StorageManager.getInstance().locations.size();
		}
		if (this.activity.foldersExpanded) {
			return 1 + this.activity.fileItems.size();
		}
		return 1;
	}

	
	public final Object getItem(int position) {
		return null;
	}

	
	public final long getItemId(int position) {
		return 0L;
	}

	public final View getView(int position, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.list_item_folder, null);
			FolderItemViewHolder holder = new FolderItemViewHolder(
					this);
			holder.iconView = ((ImageView) convertView
					.findViewById(R.id.list_item_icon));
			holder.titleView = ((TextView) convertView
					.findViewById(R.id.list_item_title));
			holder.actionView = ((ImageView) convertView
					.findViewById(R.id.list_item_accessory));
			convertView.setTag(holder);
		}

		FolderItemViewHolder holder = (FolderItemViewHolder) convertView
				.getTag();
		// Listeners and title colour are reset first, because a recycled row may have shown a
		// different kind of row before.
		holder.iconView.setOnClickListener(null);
		holder.titleView
				.setTextColor(this.activity.getResources().getColor(
						R.color.core_blue1));
		holder.actionView.setOnClickListener(null);
		if (this.activity.pathStack.size() == 0) {
			StorageLocation location = StorageManager
					.getInstance().locations.get(position);
			// OFFLINE and SD_CARD have their own icons; any other storage type gets the USB drive
			// icon.
			if (location.type == StorageType.OFFLINE) {
				holder.iconView
						.setImageResource(R.drawable.ic_list_offline);
			} else if (location.type == StorageType.SD_CARD) {
				holder.iconView
						.setImageResource(R.drawable.ic_list_sdcard);
			} else {
				holder.iconView
						.setImageResource(R.drawable.ic_list_usbdrive);
			}
			holder.iconView.setVisibility(View.VISIBLE);
			holder.actionView.setVisibility(View.INVISIBLE);
			holder.titleView
					.setText(location.label);
			// Expanded locations get a blue title and the others a gray one.
			if (location.expanded) {
				holder.titleView
						.setTextColor(this.activity.getResources().getColor(
								R.color.core_blue1));
			} else {
				holder.titleView
						.setTextColor(this.activity.getResources().getColor(
								R.color.core_gray2));
			}

		} else {
			holder.titleView
					.setTextColor(this.activity.getResources().getColor(
							R.color.core_blue1));
			Uri folderUri = this.activity.pathStack
					.get(-1 + this.activity.pathStack.size());
			if (position == 0) {
				holder.actionView.setVisibility(View.VISIBLE);
				holder.iconView.setVisibility(View.VISIBLE);
				holder.iconView
						.setImageResource(R.drawable.ic_list_up_level);
				// When expanded, only the collapse control is clickable. When collapsed, the
				// up-level icon also gets a ToggleClickListener, which calls goUp on the activity.
				if (this.activity.foldersExpanded) {
					holder.actionView
							.setImageResource(R.drawable.ic_collapse_folder);
				} else {
					holder.actionView
							.setImageResource(R.drawable.ic_expand_folder);
					holder.iconView
							.setOnClickListener(new ToggleClickListener(this));
				}
				holder.actionView
						.setOnClickListener(new FolderToggleClickListener(this));

				// At depth one the folder is a storage root, so the location's label is shown
				// instead of a path segment; deeper folders show the last segment of their URI.
				if (this.activity.pathStack.size() < 2) {

					StorageLocation location = StorageManager
							.findLocationForUri(folderUri);
					holder.titleView
							.setText(location.label);

				} else {

					Uri currentUri = this.activity.pathStack
							.get(-1 + this.activity.pathStack.size());
					holder.titleView.setText(currentUri
							.getLastPathSegment());

				}

			} else {
				holder.actionView
						.setVisibility(View.INVISIBLE);
				holder.iconView.setVisibility(View.VISIBLE);
				holder.iconView
						.setImageResource(R.drawable.ic_list_sub_folder);

				// Row 1 maps to fileItems index 0, because row 0 is taken by the current folder.
				FileEntry entry = this.activity.fileItems
						.get(position - 1);
				Uri subfolderUri = StorageManager.appendEntry(folderUri,
						entry);

				// A subfolder that is already selected is shown in gray instead of blue.
				if (this.activity.isSelected(
						subfolderUri)) {
					holder.titleView
							.setTextColor(this.activity
									.getResources()
									.getColor(R.color.core_gray2));
				} else {

					holder.titleView
							.setTextColor(this.activity
									.getResources()
									.getColor(R.color.core_blue1));
				}

				holder.titleView
						.setText(entry.name);
			}
		}
		return convertView;
	}
}
