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

/**
 * An empty pathStack lists the storage locations. Otherwise row 0 is a header for the current
 * folder, followed by its subfolders only while foldersExpanded is true.
 */
final class FolderListAdapter extends BaseAdapter {
	final FilePickerActivity activity;

	private LayoutInflater inflater;

	public FolderListAdapter(FilePickerActivity paramFilePickerActivity) {
		this.activity = paramFilePickerActivity;
		this.inflater = paramFilePickerActivity.getLayoutInflater();
	}

	
	public final int getCount() {
		
		// Example: with a folder open and 5 subfolders, expanded gives 6 rows and collapsed gives
		// 1.
		if (this.activity.pathStack.size() == 0) {
			return StorageManager.getInstance().locations.size();
		}
		if (this.activity.foldersExpanded) {
			return 1 + this.activity.fileItems.size();
		}
		return 1;
	}

	
	public final Object getItem(int paramInt) {
		return null;
	}

	
	public final long getItemId(int paramInt) {
		return 0L;
	}

	public final View getView(int paramInt, View paramView,
			ViewGroup paramViewGroup) {
		if (paramView == null) {
			paramView = this.inflater.inflate(R.layout.list_item_folder, null);
			FolderItemViewHolder localFolderItemViewHolder = new FolderItemViewHolder(
					this);
			localFolderItemViewHolder.iconView = ((ImageView) paramView
					.findViewById(R.id.list_item_icon));
			localFolderItemViewHolder.titleView = ((TextView) paramView
					.findViewById(R.id.list_item_title));
			localFolderItemViewHolder.actionView = ((ImageView) paramView
					.findViewById(R.id.list_item_accessory));
			paramView.setTag(localFolderItemViewHolder);
		}

		FolderItemViewHolder localFolderItemViewHolder = (FolderItemViewHolder) paramView
				.getTag();
		// Listeners and title color are reset on every bind, since a recycled row may still carry
		// those of another row type.
		localFolderItemViewHolder.iconView.setOnClickListener(null);
		localFolderItemViewHolder.titleView
				.setTextColor(this.activity.getResources().getColor(
						R.color.core_blue1));
		localFolderItemViewHolder.actionView.setOnClickListener(null);
		if (this.activity.pathStack.size() == 0) {
			StorageLocation localStorageLocation = (StorageLocation) StorageManager
					.getInstance().locations.get(paramInt);
			// OFFLINE and SD_CARD have their own icons; every other type shows the USB drive icon.
			if (localStorageLocation.type == StorageType.OFFLINE) {
				localFolderItemViewHolder.iconView
						.setImageResource(R.drawable.ic_list_offline);
			} else if (localStorageLocation.type == StorageType.SD_CARD) {
				localFolderItemViewHolder.iconView
						.setImageResource(R.drawable.ic_list_sdcard);
			} else {
				localFolderItemViewHolder.iconView
						.setImageResource(R.drawable.ic_list_usbdrive);
			}
			localFolderItemViewHolder.iconView.setVisibility(View.VISIBLE);
			localFolderItemViewHolder.actionView.setVisibility(View.INVISIBLE);
			localFolderItemViewHolder.titleView
					.setText(localStorageLocation.label);
			// Expanded locations are drawn in blue, the rest in gray.
			if (localStorageLocation.expanded) {
				localFolderItemViewHolder.titleView
						.setTextColor(this.activity.getResources().getColor(
								R.color.core_blue1));
			} else {
				localFolderItemViewHolder.titleView
						.setTextColor(this.activity.getResources().getColor(
								R.color.core_gray2));
			}

		} else {
			localFolderItemViewHolder.titleView
					.setTextColor(this.activity.getResources().getColor(
							R.color.core_blue1));
			Uri localUri = (Uri) this.activity.pathStack
					.get(-1 + this.activity.pathStack.size());
			// Header row: up-level icon, expand/collapse toggle and the current folder's name.
			if (paramInt == 0) {
				localFolderItemViewHolder.actionView.setVisibility(View.VISIBLE);
				localFolderItemViewHolder.iconView.setVisibility(View.VISIBLE);
				localFolderItemViewHolder.iconView
						.setImageResource(R.drawable.ic_list_up_level);
				if (this.activity.foldersExpanded) {
					localFolderItemViewHolder.actionView
							.setImageResource(R.drawable.ic_collapse_folder);
				} else {
					localFolderItemViewHolder.actionView
							.setImageResource(R.drawable.ic_expand_folder);
					localFolderItemViewHolder.iconView
							.setOnClickListener(new ToggleClickListener(this));
				}
				localFolderItemViewHolder.actionView
						.setOnClickListener(new FolderToggleClickListener(this));

				// At the first level the title is the storage location's label rather than a path
				// segment.
				if (this.activity.pathStack.size() < 2) {

					StorageLocation localStorageLocation2 = StorageManager
							.findLocationForUri(localUri);
					localFolderItemViewHolder.titleView
							.setText(localStorageLocation2.label);

				} else {

					// Deeper levels show the last path segment of the current folder's URI.
					Uri localUri2 = (Uri) this.activity.pathStack
							.get(-1 + this.activity.pathStack.size());
					localFolderItemViewHolder.titleView.setText(localUri2
							.getLastPathSegment());

				}

			} else {
				localFolderItemViewHolder.actionView
						.setVisibility(View.INVISIBLE);
				localFolderItemViewHolder.iconView.setVisibility(View.VISIBLE);
				localFolderItemViewHolder.iconView
						.setImageResource(R.drawable.ic_list_sub_folder);

				// Subfolder rows are shifted by one for the header, so row 3 reads fileItems index
				// 2.
				FileEntry localFileEntry = (FileEntry) this.activity.fileItems
						.get(paramInt - 1);
				Uri localUri1 = StorageManager.appendEntry(localUri,
						localFileEntry);

				// Selected folders are grayed and the rest stay blue; only the text color changes.
				if (this.activity.isSelected(
						localUri1)) {
					localFolderItemViewHolder.titleView
							.setTextColor(this.activity
									.getResources()
									.getColor(R.color.core_gray2));
				} else {

					localFolderItemViewHolder.titleView
							.setTextColor(this.activity
									.getResources()
									.getColor(R.color.core_blue1));
				}

				localFolderItemViewHolder.titleView
						.setText(localFileEntry.name);
			}
		}
		return paramView;
	}
}
