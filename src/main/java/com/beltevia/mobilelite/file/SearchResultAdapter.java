/*
 * Feeds the search screen's list, with one row per entry in activity.results; an entry is read as
 * a FileEntry when the activity is in Files mode and as a MediaItem otherwise. getView reuses or
 * inflates a row and fills its ViewHolder. It then derives the title, subtitle and icon from the
 * entry and shows a cached thumbnail when that file exists on disk. Every row's overflow button
 * opens the activity's menu through MoreMenuClickListener. The row count follows the size of
 * activity.results, so notifyDataSetChanged is needed after that list changes.
 */
package com.beltevia.mobilelite.file;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.media.MediaItem;
import com.beltevia.mobilelite.photo.RecyclingImageView;
import com.beltevia.mobilelite.storage.FileEntry;
import com.beltevia.mobilelite.storage.FileType;
import com.beltevia.mobilelite.storage.FileUtils;
import com.beltevia.mobilelite.storage.MediaCategory;
import com.beltevia.mobilelite.storage.StorageLocation;
import com.beltevia.mobilelite.storage.StorageManager;
import com.beltevia.mobilelite.view.FileListCell;

import java.io.File;

final class SearchResultAdapter extends BaseAdapter {
    final SearchActivity                  activity;
    private LayoutInflater inflater;

    public SearchResultAdapter(SearchActivity searchActivity) {
        activity = searchActivity;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public final int getCount() {
        return activity.results.size();
    }

    /**
     * No item objects or stable ids are exposed; rows are always built straight from
     * activity.results by position.
     */
    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Only a FileListCell is reused; any other recycled view, or null, causes a fresh row to
        // be inflated with a new ViewHolder stored as its tag.
        if (!(convertView instanceof FileListCell)) {
            convertView = inflater.inflate(R.layout.list_item_file, null);
            final ViewHolder holder = new ViewHolder(this);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.list_item_title);
            holder.subtitleView = (TextView) convertView
                    .findViewById(R.id.list_item_subtitle);
            holder.thumbnail = (RecyclingImageView) convertView
                    .findViewById(R.id.list_item_icon);
            holder.actionView = (ImageView) convertView
                    .findViewById(R.id.list_item_action);
            convertView.setTag(holder);
        }
        // Row height is fixed at 72 density-scaled units and is set again on every bind, reused
        // rows included.
        final LayoutParams l = new LayoutParams(
                LayoutParams.MATCH_PARENT, StorageManager.scaleForDensity(72));
        convertView.setLayoutParams(l);
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.position = position;
        // The row position is stored on the action button, the same view that is handed to
        // showMenu when it is tapped.
        holder.actionView.setTag(holder.position);
        boolean isDir = false;
        long size = 0;
        String title = "";
        String thumbnailPath = null;
        // In Files mode the thumbnail path comes from the root of the entry's storage location
        // joined with the entry; folders get no thumbnail path.
        if (activity.viewState == MediaCategory.Files) {
            final FileEntry entry =
                    (FileEntry) activity.results.get(position);
            size = entry.size;
            isDir = entry.isDirectory;
            title = StorageManager.getFileName(entry.name);
            final StorageLocation location =
                    StorageManager.findLocationByType(entry.type);
            final Uri folderUri = StorageManager.getRootUri(location.root);
            if (!isDir) {
                StorageManager.getInstance();
                thumbnailPath = StorageManager.getThumbnailPath(
                        StorageManager.appendEntry(folderUri, entry));
            }
        } else {
            // Media results are never treated as folders, so isDir stays false and they always
            // show a subtitle.
            final MediaItem item =
                    (MediaItem) activity.results.get(position);
            size = item.size;
            title = StorageManager.getFileName(item.path);
            StorageManager.getInstance();
            thumbnailPath = StorageManager.getThumbnailPath(item.uri);
        }
        holder.actionView.setImageResource(R.drawable.ic_more_vert_dk);
        // A new listener is attached on each bind; it holds only the adapter, so a reused row
        // needs no reset.
        holder.actionView.setOnClickListener(new MoreMenuClickListener(this));
        holder.titleView.setText(title);
         // Every branch below replaces -1: folders take the folder icon, and each file type,
         // including the default, sets its own icon.
         int imageRes = -1;
        if (isDir) {
            holder.subtitleView.setVisibility(View.GONE);
            imageRes = R.drawable.ic_list_folder;
        } else {
            holder.subtitleView.setVisibility(View.VISIBLE);
            // The type is judged from the display name alone; for example, a title whose type
            // resolves to Zip gets the zip icon and the zip archive label.
            final FileType kind =
                    StorageManager.getFileType(title);
            final String s = FileUtils.formatSize(size);
            String kindStr = "";
            switch (kind) {
                case Audio:
                case Audio_Ex:
                    imageRes = R.drawable.ic_list_music;
                    kindStr = StorageManager.getResourceString(R.string.music);
                    break;
                case Picture:
                case Picture_Ex:
                    imageRes = R.drawable.ic_list_photo;
                    kindStr = StorageManager.getResourceString(R.string.photo);
                    break;
                case Video:
                case Video_Ex:
                    imageRes = R.drawable.ic_list_video;
                    kindStr = StorageManager.getResourceString(R.string.video);
                    break;
                case PDF:
                    imageRes = R.drawable.ic_list_pdf;
                    kindStr = StorageManager
                            .getResourceString(R.string.pdf_document);
                    break;
                case Zip:
                    imageRes = R.drawable.ic_list_zip;
                    kindStr = StorageManager.getResourceString(R.string.zip_archive);
                    break;
                case Word:
                    imageRes = R.drawable.ic_list_doc;
                    kindStr = StorageManager.getResourceString(R.string.document);
                    break;
                case PowerPoint:
                    imageRes = R.drawable.ic_list_preso;
                    kindStr = StorageManager
                            .getResourceString(R.string.presentation);
                    break;
                case Excel:
                    imageRes = R.drawable.ic_list_sheet;
                    kindStr = StorageManager
                            .getResourceString(R.string.spreadsheet);
                    break;
                // Unrecognised types fall back to the document icon and a label formatted from the
                // ext_file string with the title's extension.
                default:
                    imageRes = R.drawable.ic_list_doc;
                    kindStr = String
                            .format(StorageManager.getResourceString(R.string.ext_file),
                                    StorageManager.getExtension(title));
                    break;
            }
            // The subtitle reads as the kind label, a dash, then the formatted size.
            holder.subtitleView.setText(String.format("%s - %s",
                    kindStr, s));
        }
        // A thumbnail is loaded and cropped to fill only when a path was found and that file
        // exists; otherwise the type icon is shown centered, which also covers folders.
        if (!TextUtils.isEmpty(thumbnailPath) && new File(thumbnailPath).exists()) {
            holder.thumbnail.loadImage(thumbnailPath, ScaleType.CENTER_CROP);
        } else {
            holder.thumbnail.setScaleType(ScaleType.CENTER);
            holder.thumbnail.setImageResource(imageRes);
        }
        return convertView;
    }
}
