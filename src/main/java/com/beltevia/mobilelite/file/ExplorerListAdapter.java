/*
 * Turns the explorer's data into square grid cells or fixed-height list rows, chosen by the
 * explorer's gridMode flag. In the Files category each row comes from explorer.files; in every
 * other category it comes from explorer.mediaItems. getCount pads the data with blank trailing
 * cells, and getView makes those cells invisible, so empty space follows the last item. Each view
 * carries an ExplorerViewHolder tag whose entry comes from FileExplorerView.itemAt. Grid cell size
 * comes from the grid itself on API 16 and later, and from setColumnWidth below that, while
 * setSpanCount sets the column count used for the padding.
 */
package com.beltevia.mobilelite.file;

import android.net.Uri;
import android.os.Build;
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
import com.beltevia.mobilelite.storage.StorageManager;
import com.beltevia.mobilelite.view.FileGridCellItem;
import com.beltevia.mobilelite.view.FileListCell;

import java.io.File;

final class ExplorerListAdapter extends BaseAdapter {

    final FileExplorerView explorer;

    /**
     * Built once from the explorer's context and reused for every inflated row and cell.
     */
    LayoutInflater inflater;

    /**
     * Read only below API 16, where the grid cannot report its own column width; the caller must
     * push it in through setColumnWidth.
     */
    private int columnWidth;

    /**
     * Used only by getCount to pad the last grid row; zero or a negative value is treated as one
     * column.
     */
    private int spanCount;

    public ExplorerListAdapter(FileExplorerView explorer) {
        super();
        this.explorer = explorer;
        inflater = LayoutInflater.from(explorer.getContext());
    }

    public final void setColumnWidth(int width) {
        columnWidth = width;
    }

    /**
     * Grid cells are type 0 and list rows are type 1, so the recycler keeps the two kinds in
     * separate pools after a mode switch.
     */
    @Override
    public final int getViewTypeCount() {
        return (2);
    }

    @Override
    public final int getItemViewType(int position) {
        // The type depends only on the current mode, never on the position, so all visible rows
        // share one type at any moment.
        return (explorer.gridMode ? 0 : 1);
    }

    public final void setSpanCount(int columnCount) {
        spanCount = columnCount;
    }

    /**
     * Counts the data items, then adds blank cells: in list mode one extra row; in grid mode
     * enough to fill the last row plus one more cell. Example with 7 files and 3 columns: 7 / 3 =
     * 2 rows, remainder 1 makes 3, the blank row makes 4, 4 × 3 = 12 cells, minus 2 leaves 10,
     * which is 7 items, 2 fillers and 1 extra cell. With spanCount 0 and 7 items: 7 + 1 = 8 rows,
     * 8 cells, minus 0 leaves 8.
     */
    @Override
    public final int getCount() {
        int modelSize = explorer.files.size();
        if (explorer.category != MediaCategory.Files) {
            modelSize = explorer.mediaItems.size();
        }
        int agreedSize = modelSize;
        if (explorer.gridMode) {
            // We have to add in the "missing" cells, i.e. in grid mode the last
            // row may not be complete.
            int totalCols = spanCount;
            if (spanCount <= 0) {
                totalCols = 1;
            }
            // Grab the remainder
            int rowCount = agreedSize / totalCols;
            int lastColumnCount = agreedSize % totalCols;
            if (lastColumnCount > 0) {
                rowCount++;
            }
            // Adjust for the blank row at the bottom
            rowCount++;
            // Count all cells in the adapter given the total number of rows
            int cellCount = rowCount * totalCols;
            // Keep only one cell of the extra row
            cellCount = cellCount - (totalCols - 1);
            agreedSize = cellCount;
        } else {
            // Add the blank row at the bottom
            agreedSize++;
        }
        return (agreedSize);
    }

    /**
     * The adapter exposes no item objects or stable ids; getView reads the explorer's lists
     * directly, and the holder's entry identifies the row.
     */
    @Override
    public final Object getItem(int position) {
        return (null);
    }

    @Override
    public final long getItemId(int position) {
        return (0);
    }

    @Override
    public final View getView(int position, View recycledView, ViewGroup container) {
        View itemView = null;
        int viewType = getItemViewType(position);

        if (viewType == 0) {
            // Grid item
            FileGridCellItem cellItem;
            // Only a recycled grid cell is reused; anything else is inflated fresh, and its child
            // views are looked up once and kept in a new holder tag.
            if (recycledView instanceof FileGridCellItem) {
                cellItem = (FileGridCellItem) recycledView;
            } else {
                cellItem = (FileGridCellItem) inflater.inflate(R.layout.view_file_item, null);

                ExplorerViewHolder viewHolder = new ExplorerViewHolder(explorer);
                viewHolder.thumbnail = (RecyclingImageView) cellItem.findViewById(R.id.iv_thumbail);
                viewHolder.titleView = (TextView) cellItem.findViewById(R.id.grid_item_title);
                viewHolder.subtitleView = (TextView) cellItem.findViewById(R.id.grid_item_subtitle);
                viewHolder.actionIcon = (ImageView) cellItem.findViewById(R.id.grid_item_action);
                viewHolder.infoPanel = cellItem.findViewById(R.id.grid_info_panel);
                viewHolder.actionIcon2 = (ImageView) cellItem.findViewById(R.id.grid_item_action2);
                viewHolder.infoPanel2 = cellItem.findViewById(R.id.grid_info_panel2);
                cellItem.setTag(viewHolder);
            }
            // Fixed sized grid layout
            int desiredSize;
            // GridView.getColumnWidth exists only from API 16, so older devices fall back to the
            // width set through setColumnWidth.
            if (Build.VERSION.SDK_INT >= 16) {
                desiredSize = explorer.gridView.getColumnWidth();
            } else {
                desiredSize = columnWidth;
            }
            // The cell is kept square at the column width. Layout params are replaced only when
            // width or height differ, which avoids asking for a new layout on every bind.
            LayoutParams params = (LayoutParams) cellItem.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            if (params.height != desiredSize || params.width != desiredSize) {
                params.width = desiredSize;
                params.height = desiredSize;
                cellItem.setLayoutParams(params);
            }
            ExplorerViewHolder holder = (ExplorerViewHolder) cellItem.getTag();
            // Photo cells hide the title panel entirely and show the second panel, which holds the
            // second action icon, only in select mode; all other categories show the title panel
            // and never the second one.
            if (explorer.category == MediaCategory.Photo) {
                holder.infoPanel.setVisibility(View.GONE);
                if (explorer.selectMode) {
                    holder.infoPanel2.setVisibility(View.VISIBLE);
                } else {
                    holder.infoPanel2.setVisibility(View.GONE);
                }
            } else {
                holder.infoPanel.setVisibility(View.VISIBLE);
                holder.infoPanel2.setVisibility(View.GONE);
            }
            // Determine the item's attributes based on the current category
            holder.entry = FileExplorerView.itemAt(position);
            String thumbPath = null;
            boolean isFolder = false;
            String name = null;
            long size = 0L;
            if (explorer.category == MediaCategory.Files) {
                // Positions past the data are the padding cells from getCount. They are made
                // INVISIBLE rather than GONE so they still take their grid slot, and they return
                // before any binding; a reused padding cell is made VISIBLE again below.
                if (position >= explorer.files.size()) {
                    cellItem.setVisibility(View.INVISIBLE);
                    return (cellItem);
                }
                cellItem.setVisibility(View.VISIBLE);
                FileEntry entry = explorer.files.get(position);
                name = entry.name;
                size = entry.size;
                isFolder = entry.isDirectory;
                // Folders never get a thumbnail path; for a file, the thumbnail is looked up by
                // the uri built from the current folder and the entry.
                if (!isFolder) {
                    Uri uri = StorageManager.appendEntry(explorer.currentFolderUri, entry);
                    thumbPath = StorageManager.getInstance().getThumbnailPath(uri);
                }
            } else {
                // List item is pre-filled from the media cache
                if (position >= explorer.mediaItems.size()) {
                    cellItem.setVisibility(View.INVISIBLE);
                    return (cellItem);
                }
                cellItem.setVisibility(View.VISIBLE);
                MediaItem item = explorer.mediaItems.get(position);
                thumbPath = StorageManager.getInstance().getThumbnailPath(item.uri);
                name = StorageManager.getFileName(item.path);
                size = item.size;
            }
            // Set icons
            if (explorer.selectMode) {
                boolean selected = explorer.isSelected(FileExplorerView.itemAt(position));
                if (explorer.category == MediaCategory.Photo) {
                    if (selected) {
                        holder.actionIcon2.setImageResource(R.drawable.ic_checkbox_on);
                    } else {
                        holder.actionIcon2.setImageResource(R.drawable.ic_checkbox_off);
                    }
                } else {
                    if (selected) {
                        holder.actionIcon.setImageResource(R.drawable.ic_checkbox_on);
                    } else {
                        holder.actionIcon.setImageResource(R.drawable.ic_checkbox_off);
                    }
                }
            } else {
                holder.actionIcon.setImageResource(R.drawable.ic_more_vert_wt);
            }
            // Both icons share the explorer's one click listener, even when the second icon sits
            // in a hidden panel.
            holder.actionIcon.setOnClickListener(explorer.clickListener);
            holder.actionIcon2.setOnClickListener(explorer.clickListener);
            // Set up the view
            int defaultIconRes = -1;
            if (isFolder) {
                holder.subtitleView.setVisibility(View.GONE);
                defaultIconRes = R.drawable.ic_grid_folder;
                cellItem.setBackgroundResource(R.color.grid_palette4);
            } else {
                // This background is set before the switch, so Zip files and unmatched types keep
                // it while the other types override it with their own colour.
                cellItem.setBackgroundResource(R.color.grid_palette5);
                holder.subtitleView.setVisibility(View.VISIBLE);
                FileType fileType = StorageManager.getFileType(name);
                String typeDescription;
                String format = FileUtils.formatSize(size);
                // Both members of each type pair (Audio and Audio_Ex, for example) get the same
                // icon and colour. Unmatched types fill the ext_file string with the extension
                // taken from the name.
                switch (fileType) {
                    case Audio_Ex:
                    case Audio:
                        typeDescription = StorageManager.getResourceString(R.string.music);
                        defaultIconRes = R.drawable.ic_grid_music;
                        cellItem.setBackgroundResource(R.color.grid_palette3);
                        break;
                    case Picture:
                    case Picture_Ex:
                        typeDescription = StorageManager.getResourceString(R.string.photo);
                        defaultIconRes = R.drawable.ic_grid_photo;
                        cellItem.setBackgroundResource(R.color.grid_palette1);
                        break;
                    case Video:
                    case Video_Ex:
                        typeDescription = StorageManager.getResourceString(R.string.video);
                        defaultIconRes = R.drawable.ic_grid_video;
                        cellItem.setBackgroundResource(R.color.grid_palette2);
                        break;
                    case PDF:
                        typeDescription = StorageManager.getResourceString(R.string.pdf_document);
                        defaultIconRes = R.drawable.ic_grid_pdf;
                        cellItem.setBackgroundResource(R.color.grid_palette6);
                        break;
                    case Zip:
                        defaultIconRes = R.drawable.ic_grid_zip;
                        typeDescription = StorageManager.getResourceString(R.string.zip_archive);
                        break;
                    case Word:
                        typeDescription = StorageManager.getResourceString(R.string.document);
                        defaultIconRes = R.drawable.ic_grid_doc;
                        cellItem.setBackgroundResource(R.color.grid_palette1);
                        break;
                    case PowerPoint:
                        typeDescription = StorageManager.getResourceString(R.string.presentation);
                        defaultIconRes = R.drawable.ic_grid_preso;
                        cellItem.setBackgroundResource(R.color.grid_palette2);
                        break;
                    case Excel:
                        typeDescription = StorageManager.getResourceString(R.string.spreadsheet);
                        defaultIconRes = R.drawable.ic_grid_sheet;
                        cellItem.setBackgroundResource(R.color.grid_palette3);
                        break;
                    default:
                        defaultIconRes = R.drawable.ic_grid_doc;
                        typeDescription = String.format(StorageManager.getResourceString(R.string.ext_file),
                            StorageManager.getExtension(name));
                        break;
                }
                // The subtitle is the type description, a space, a hyphen, a space, then the size
                // as formatted by FileUtils.formatSize.
                holder.subtitleView.setText(String.format("%s - %s", typeDescription, format));
            }
            // Show title
            holder.titleView.setText(name);
            // A thumbnail is used only when its path is non-empty and the file exists on disk. The
            // centred default icon is set first so a recycled cell does not keep the previous
            // item's image, then loadImage is asked for a centre-cropped thumbnail.
            if (!TextUtils.isEmpty(thumbPath) && new File(thumbPath).exists()) {
                // Show default icon first
                if (defaultIconRes >= 0) {
                    holder.thumbnail.setScaleType(ScaleType.CENTER);
                    holder.thumbnail.setImageResource(defaultIconRes);
                }
                // Load thumbnail file
                holder.thumbnail.loadImage(thumbPath, ScaleType.CENTER_CROP);
            } else {
                holder.thumbnail.setScaleType(ScaleType.CENTER);
                holder.thumbnail.setImageResource(defaultIconRes);
            }
            itemView = cellItem;
        } else if (viewType == 1) {
            // List item, reuse the views if possible
            if (!(recycledView instanceof FileListCell) || position == 0) {
                itemView = inflater.inflate(R.layout.list_item_file, null);
                ExplorerViewHolder viewHolder = new ExplorerViewHolder(explorer);
                viewHolder.titleView = (TextView) itemView.findViewById(R.id.list_item_title);
                viewHolder.subtitleView = (TextView) itemView.findViewById(R.id.list_item_subtitle);
                viewHolder.thumbnail = (RecyclingImageView) itemView.findViewById(R.id.list_item_icon);
                viewHolder.actionIcon = (ImageView) itemView.findViewById(R.id.list_item_action);
                itemView.setTag(viewHolder);
            } else {
                itemView = recycledView;
            }
            // Adjust the layout as needed
            LayoutParams params = (LayoutParams) itemView.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            // Rows are 72 units scaled for density. A recycled padding row, which was given 96
            // below, fails this check and is set back to 72.
            int desiredHeight = StorageManager.scaleForDensity(72);
            if (params.height != desiredHeight || params.width != LayoutParams.MATCH_PARENT) {
                params.width = LayoutParams.MATCH_PARENT;
                params.height = desiredHeight;
                itemView.setLayoutParams(params);
            }
            ExplorerViewHolder holder = (ExplorerViewHolder) itemView.getTag();
            // As in the grid branch, the entry is set before the padding check.
            holder.entry = FileExplorerView.itemAt(position);
            // Determine the item's attributes based on the current category
            String thumbPath = null;
            boolean isFolder = false;
            String name = null;
            long size = 0L;
            if (explorer.category == MediaCategory.Files) {
                // Positions past the data are the single extra row from getCount. It gets new
                // layout params 96 units tall and becomes INVISIBLE, leaving blank space below the
                // last item, and returns before any binding.
                if (position < explorer.files.size()) {
                    itemView.setVisibility(View.VISIBLE);
                } else {
                    itemView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, StorageManager.scaleForDensity(96)));
                    itemView.setVisibility(View.INVISIBLE);
                    return (itemView);
                }
                FileEntry entry = explorer.files.get(position);
                size = entry.size;
                isFolder = entry.isDirectory;
                name = entry.name;
                if (!isFolder) {
                    Uri uri = StorageManager.appendEntry(explorer.currentFolderUri, entry);
                    thumbPath = StorageManager.getInstance().getThumbnailPath(uri);
                }
            } else {
                // List item is pre-filled from the media cache
                if (position < explorer.mediaItems.size()) {
                    itemView.setVisibility(View.VISIBLE);
                } else {
                    itemView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, StorageManager.scaleForDensity(96)));
                    itemView.setVisibility(View.INVISIBLE);
                    return (itemView);
                }
                // The media item is looked up by holder.entry.second, the index held in the pair
                // from itemAt.
                MediaItem item = explorer.mediaItems.get(holder.entry.second);
                size = item.size;
                name = StorageManager.getFileName(item.path);
                thumbPath = StorageManager.getInstance().getThumbnailPath(item.uri);
            }
            // Set icons
            if (explorer.selectMode) {
                if (explorer.isSelected(holder.entry)) {
                    holder.actionIcon.setImageResource(R.drawable.ic_checkbox_on);
                    itemView.setBackgroundResource(R.color.list_select_bg);
                } else {
                    holder.actionIcon.setImageResource(R.drawable.ic_checkbox_off);
                    itemView.setBackgroundResource(R.color.list_bg);
                }
            } else {
                holder.actionIcon.setImageResource(R.drawable.ic_more_vert_dk);
                itemView.setBackgroundResource(R.color.list_bg);
            }
            holder.actionIcon.setOnClickListener(explorer.clickListener);
            // Set up the view
            holder.titleView.setText(name);
            // As in the grid branch, -1 is replaced by either the folder icon or one of the type
            // switch cases.
            int defaultIconRes = -1;
            if (isFolder) {
                holder.subtitleView.setVisibility(View.GONE);
                defaultIconRes = R.drawable.ic_list_folder;
            } else {
                holder.subtitleView.setVisibility(View.VISIBLE);
                FileType fileType = StorageManager.getFileType(name);
                String typeDescription;
                String format = FileUtils.formatSize(size);
                switch (fileType) {
                    case Picture:
                    case Picture_Ex:
                        defaultIconRes = R.drawable.ic_list_photo;
                        typeDescription = StorageManager.getResourceString(R.string.photo);
                        break;
                    case Audio:
                    case Audio_Ex:
                        defaultIconRes = R.drawable.ic_list_music;
                        typeDescription = StorageManager.getResourceString(R.string.music);
                        break;
                    case Video:
                    case Video_Ex:
                        defaultIconRes = R.drawable.ic_list_video;
                        typeDescription = StorageManager.getResourceString(R.string.video);
                        break;
                    case PDF:
                        defaultIconRes = R.drawable.ic_list_pdf;
                        typeDescription = StorageManager.getResourceString(R.string.pdf_document);
                        break;
                    case Zip:
                        defaultIconRes = R.drawable.ic_list_zip;
                        typeDescription = StorageManager.getResourceString(R.string.zip_archive);
                        break;
                    case Word:
                        defaultIconRes = R.drawable.ic_list_doc;
                        typeDescription = StorageManager.getResourceString(R.string.document);
                        break;
                    case PowerPoint:
                        defaultIconRes = R.drawable.ic_list_preso;
                        typeDescription = StorageManager.getResourceString(R.string.presentation);
                        break;
                    case Excel:
                        defaultIconRes = R.drawable.ic_list_sheet;
                        typeDescription = StorageManager.getResourceString(R.string.spreadsheet);
                        break;
                    default:
                        defaultIconRes = R.drawable.ic_list_doc;
                        typeDescription = String.format(StorageManager.getResourceString(R.string.ext_file),
                            StorageManager.getExtension(name));
                        break;
                }
                holder.subtitleView.setText(String.format("%s - %s", typeDescription, format));
            }
            // Same thumbnail rule as the grid branch: the default icon is set first, then the
            // thumbnail is loaded only if its file exists.
            if (!TextUtils.isEmpty(thumbPath) && new File(thumbPath).exists()) {
                // Show default icon first
                if (defaultIconRes >= 0) {
                    holder.thumbnail.setScaleType(ScaleType.CENTER);
                    holder.thumbnail.setImageResource(defaultIconRes);
                }
                // Load thumbnail file
                holder.thumbnail.loadImage(thumbPath, ScaleType.CENTER_CROP);
            } else {
                holder.thumbnail.setScaleType(ScaleType.CENTER);
                holder.thumbnail.setImageResource(defaultIconRes);
            }
        }
        return (itemView);
    }
}
