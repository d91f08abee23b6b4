/*
 * Binds the current folder's entries in activity.folderItems to list rows for FilePickerActivity.
 * Each row shows the name, a type label with formatted size for files, a checkbox whose state and
 * row background follow the activity's selection, and either a saved thumbnail or a type icon.
 * Rows are recycled through a FileItemViewHolder kept in the view tag. The checkbox carries its
 * row position as a tag, which CheckboxClickListener reads to toggle the selection.
 */
package com.beltevia.mobilelite.file;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.photo.DrawableLoader;
import com.beltevia.mobilelite.storage.FileEntry;
import com.beltevia.mobilelite.storage.FileType;
import com.beltevia.mobilelite.storage.FileUtils;
import com.beltevia.mobilelite.storage.StorageManager;

import java.io.File;

final class FileListAdapter extends BaseAdapter {
	final FilePickerActivity activity;
	private LayoutInflater inflater;

	public FileListAdapter(FilePickerActivity pickerActivity) {
		this.activity = pickerActivity;
		this.inflater = pickerActivity.getLayoutInflater();
	}
	
	
	public final int getCount() {
		return this.activity.folderItems.size();
	}

	
	public final Object getItem(int position) {
		return null;
	}

	
	public final long getItemId(int position) {
		return 0L;
	}

	
	public final View getView(int position, View convertView,
			ViewGroup parent) {
		FileItemViewHolder fileItemViewHolder;
		// Only a fresh row inflates the layout and finds its child views; a recycled row reuses
		// the holder already stored in its tag.
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.list_item_file, null);
			fileItemViewHolder = new FileItemViewHolder(this);
			fileItemViewHolder.titleView = ((TextView) convertView.findViewById(R.id.list_item_title));
			fileItemViewHolder.subtitleView = ((TextView) convertView.findViewById(R.id.list_item_subtitle));
			fileItemViewHolder.icon = ((ImageView) convertView.findViewById(R.id.list_item_icon));
			fileItemViewHolder.actionIcon = ((ImageView) convertView.findViewById(R.id.list_item_action));
			convertView.setTag(fileItemViewHolder);
		}

		fileItemViewHolder = (FileItemViewHolder) convertView.getTag();
		fileItemViewHolder.position = position;
		// The checkbox tag is reset on every bind, so a recycled row reports the position it shows
		// now, not the one it first showed.
		fileItemViewHolder.actionIcon.setTag(Integer.valueOf(position));
		
		FileEntry fileEntry = this.activity.folderItems.get(position);
		
		long size = fileEntry.size;
		boolean isDirectory = fileEntry.isDirectory;
		String name = fileEntry.name;
		int icon = 0;
		// The entry URI is built against the top of pathStack, which is the folder being shown, so
		// pathStack must not be empty when rows are bound.
		Uri fileUri = StorageManager.appendEntry(this.activity.pathStack.get(-1 + this.activity.pathStack.size()), fileEntry);//获取文件路径
		String thumbnailPath = null;
		
		// Folders never get a thumbnail, so thumbnailPath stays null for them.
		if (!isDirectory) {
			// The returned instance is not used; getThumbnailPath is called statically.
			StorageManager.getInstance();
			thumbnailPath = StorageManager.getThumbnailPath(fileUri);
		}
		// Selection is checked by URI rather than by position, so the checkbox and the highlighted
		// background stay correct across recycling.
		if (!this.activity.isSelected(fileUri)) {
				fileItemViewHolder.actionIcon.setImageResource(R.drawable.ic_checkbox_off);
				convertView.setBackgroundResource(R.color.list_bg);
		} else {
			fileItemViewHolder.actionIcon.setImageResource(R.drawable.ic_checkbox_on);
			convertView.setBackgroundResource(R.color.list_select_bg);
		}
		// A new listener is attached on each bind; it reads the position from the tag only at
		// click time.
		fileItemViewHolder.actionIcon.setOnClickListener(new CheckboxClickListener(this));
		String sizeText;
		String typeLabel;
		fileItemViewHolder.titleView.setText(name);
		if (isDirectory) {
			fileItemViewHolder.subtitleView.setVisibility(View.GONE);
			icon = R.drawable.ic_list_folder;
		} else {
			fileItemViewHolder.subtitleView.setVisibility(View.VISIBLE);
			// The type decides both the icon and the subtitle label, and each plain/_Ex pair
			// shares them. Types with no case fall to default, which gives a document icon and a
			// label built from the ext_file format string and the name's extension.
			FileType fileType = StorageManager.getFileType(name);
			sizeText = FileUtils.formatSize(size);
			switch (fileType) {
			default:
				icon = R.drawable.ic_list_doc;
				typeLabel = String.format(StorageManager.getResourceString(R.string.ext_file), new Object[] { StorageManager.getExtension(name) });
				break;
			case Word:
				icon = R.drawable.ic_list_doc;
				typeLabel = StorageManager.getResourceString(R.string.document);
				break;
			case PowerPoint:
				icon = R.drawable.ic_list_preso;
				typeLabel = StorageManager.getResourceString(R.string.presentation);
				break;
			case Excel:
				icon = R.drawable.ic_list_sheet;
				typeLabel = StorageManager.getResourceString(R.string.spreadsheet);
				break;
			case PDF:
				icon = R.drawable.ic_list_pdf;
				typeLabel = StorageManager.getResourceString(R.string.pdf_document);
				break;
			case Zip:
				icon = R.drawable.ic_list_zip;
				typeLabel = StorageManager.getResourceString(R.string.zip_archive);
				break;
			case Audio:
				icon = R.drawable.ic_list_music;
				typeLabel = StorageManager.getResourceString(R.string.music);
				break;
			case Audio_Ex:
				icon = R.drawable.ic_list_music;
				typeLabel = StorageManager.getResourceString(R.string.music);
				break;
			case Picture:
				icon = R.drawable.ic_list_photo;
				typeLabel = StorageManager.getResourceString(R.string.photo);
				break;
			case Picture_Ex:
				icon = R.drawable.ic_list_photo;
				typeLabel = StorageManager.getResourceString(R.string.photo);
				break;
			case Video:
				icon = R.drawable.ic_list_video;
				typeLabel = StorageManager.getResourceString(R.string.video);
				break;
			case Video_Ex:
				icon = R.drawable.ic_list_video;
				typeLabel = StorageManager.getResourceString(R.string.video);
				break;
			}
			// The subtitle is the type label and the size text from FileUtils.formatSize, joined
			// by " - ".
			fileItemViewHolder.subtitleView.setText(String.format("%s - %s",
					new Object[] { typeLabel, sizeText }));
		}
		
		// The thumbnail is used only when a path was found and that file exists on disk; otherwise
		// the type or folder icon is shown.
		if ((TextUtils.isEmpty(thumbnailPath))
				|| (!new File(thumbnailPath).exists())) {
			// Type icons are drawn unscaled with CENTER, while thumbnails below use CENTER_CROP to
			// fill the icon area.
			fileItemViewHolder.icon
					.setScaleType(ImageView.ScaleType.CENTER);
			fileItemViewHolder.icon.setImageResource(icon);
		} else {
			new DrawableLoader(fileItemViewHolder.icon,
					ImageView.ScaleType.CENTER_CROP, thumbnailPath);
		}
		return convertView;
	}
}
