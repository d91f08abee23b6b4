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

/**
 * Lists activity.folderItems as file rows with a checkbox, a type icon and a subtitle, resolved
 * against the folder on top of pathStack.
 */
final class FileListAdapter extends BaseAdapter {
	final FilePickerActivity activity;
	private LayoutInflater inflater;

	public FileListAdapter(FilePickerActivity paramFilePickerActivity) {
		this.activity = paramFilePickerActivity;
		this.inflater = paramFilePickerActivity.getLayoutInflater();
	}
	
	
	public final int getCount() {
		return this.activity.folderItems.size();
	}

	
	/**
	 * Rows are read straight from activity.folderItems, so getItem and getItemId carry nothing.
	 */
	public final Object getItem(int paramInt) {
		return null;
	}

	
	public final long getItemId(int paramInt) {
		return 0L;
	}

	
	public final View getView(int paramInt, View paramView,
			ViewGroup paramViewGroup) {
		FileItemViewHolder fileItemViewHolder;
		// New rows are inflated and their view lookups cached in a holder; recycled rows reuse the
		// holder stored in their tag.
		if (paramView == null) {
			paramView = this.inflater.inflate(R.layout.list_item_file, null);
			fileItemViewHolder = new FileItemViewHolder(this);
			fileItemViewHolder.titleView = ((TextView) paramView.findViewById(R.id.list_item_title));
			fileItemViewHolder.subtitleView = ((TextView) paramView.findViewById(R.id.list_item_subtitle));
			fileItemViewHolder.icon = ((ImageView) paramView.findViewById(R.id.list_item_icon));
			fileItemViewHolder.actionIcon = ((ImageView) paramView.findViewById(R.id.list_item_action));
			paramView.setTag(fileItemViewHolder);
		}

		fileItemViewHolder = (FileItemViewHolder) paramView.getTag();
		fileItemViewHolder.position = paramInt;
		// The checkbox carries its row position so CheckboxClickListener acts on the right entry
		// after the row is recycled.
		fileItemViewHolder.actionIcon.setTag(Integer.valueOf(paramInt));
		
		FileEntry fileEntry = (FileEntry) this.activity.folderItems.get(paramInt);
		
		long size = fileEntry.size;
		boolean isDirectory = fileEntry.isDirectory;
		String name = fileEntry.name;
		int icon1 = 0;
		// The top of pathStack is the folder shown, so pathStack must not be empty while this list
		// has rows.
		Uri fileUri = StorageManager.appendEntry((Uri) this.activity.pathStack.get(-1 + this.activity.pathStack.size()), fileEntry);//获取文件路径
		String str2 = null;
		
		// Folders never get a thumbnail, so str2 stays null for them.
		if (!isDirectory) {
			StorageManager.getInstance();
			str2 = StorageManager.getThumbnailPath(fileUri);
		}
		// Both branches set the image and the background, so a recycled row never keeps another
		// row's selection look.
		if (!this.activity.isSelected(fileUri)) {
				fileItemViewHolder.actionIcon.setImageResource(R.drawable.ic_checkbox_off);
				paramView.setBackgroundResource(R.color.list_bg);
		} else {
			fileItemViewHolder.actionIcon.setImageResource(R.drawable.ic_checkbox_on);
			paramView.setBackgroundResource(R.color.list_select_bg);
		}
		fileItemViewHolder.actionIcon.setOnClickListener(new CheckboxClickListener(this));
		String str3;
		String str4;
		fileItemViewHolder.titleView.setText(name);
		// Folders hide the subtitle; files show it as "type - size".
		if (isDirectory) {
			fileItemViewHolder.subtitleView.setVisibility(View.GONE);
			icon1 = R.drawable.ic_list_folder;
		} else {
			fileItemViewHolder.subtitleView.setVisibility(View.VISIBLE);
			FileType localFileType = StorageManager.getFileType(name);
			str3 = FileUtils.formatSize(size);
			switch (localFileType) {
			// Unlisted types fall back to the document icon and a label built from the file's
			// extension.
			default:
				icon1 = R.drawable.ic_list_doc;
				str4 = String.format(StorageManager.getResourceString(R.string.ext_file), new Object[] { StorageManager.getExtension(name) });
				break;
			case Word:
				icon1 = R.drawable.ic_list_doc;
				str4 = StorageManager.getResourceString(R.string.document);
				break;
			case PowerPoint:
				icon1 = R.drawable.ic_list_preso;
				str4 = StorageManager.getResourceString(R.string.presentation);
				break;
			case Excel:
				icon1 = R.drawable.ic_list_sheet;
				str4 = StorageManager.getResourceString(R.string.spreadsheet);
				break;
			case PDF:
				icon1 = R.drawable.ic_list_pdf;
				str4 = StorageManager.getResourceString(R.string.pdf_document);
				break;
			case Zip:
				icon1 = R.drawable.ic_list_zip;
				str4 = StorageManager.getResourceString(R.string.zip_archive);
				break;
			case Audio:
				icon1 = R.drawable.ic_list_music;
				str4 = StorageManager.getResourceString(R.string.music);
				break;
			case Audio_Ex:
				icon1 = R.drawable.ic_list_music;
				str4 = StorageManager.getResourceString(R.string.music);
				break;
			case Picture:
				icon1 = R.drawable.ic_list_photo;
				str4 = StorageManager.getResourceString(R.string.photo);
				break;
			case Picture_Ex:
				icon1 = R.drawable.ic_list_photo;
				str4 = StorageManager.getResourceString(R.string.photo);
				break;
			case Video:
				icon1 = R.drawable.ic_list_video;
				str4 = StorageManager.getResourceString(R.string.video);
				break;
			case Video_Ex:
				icon1 = R.drawable.ic_list_video;
				str4 = StorageManager.getResourceString(R.string.video);
				break;
			}
			fileItemViewHolder.subtitleView.setText(String.format("%s - %s",
					new Object[] { str4, str3 }));
		}
		
		// With no thumbnail path, or no file at that path, the type icon is shown at its own size.
		// Otherwise the thumbnail is loaded and cropped to fill.
		if ((TextUtils.isEmpty(str2))
				|| (!new File(str2).exists())) {
			fileItemViewHolder.icon
					.setScaleType(ImageView.ScaleType.CENTER);
			fileItemViewHolder.icon.setImageResource(icon1);
		} else {
			new DrawableLoader(fileItemViewHolder.icon,
					ImageView.ScaleType.CENTER_CROP, str2);
		}
		return paramView;
	}
}
