package com.beltevia.mobilelite.file;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.storage.FileEntry;
import com.beltevia.mobilelite.storage.StorageLocation;
import com.beltevia.mobilelite.storage.StorageManager;
import com.beltevia.mobilelite.storage.StorageType;

/**
 * Serves either the storage locations (empty stack) or the scanned subfolders. It must be
 * refreshed whenever the stack or entries change.
 */
final class FolderListAdapter2 extends BaseAdapter {
    final FolderPickerDialog dialog;
    LayoutInflater inflater;

    public FolderListAdapter2(FolderPickerDialog paramFolderPickerDialog) {
        this.dialog = paramFolderPickerDialog;
        this.inflater = paramFolderPickerDialog.getLayoutInflater();
    }

    @Override
    public final int getCount() {
        // The row count must match what getView indexes, or get(position) throws.
        if (this.dialog.stack.size() == 0) {
            return StorageManager.getInstance().locations.size();
        }
        return this.dialog.entries.size();
    }

    @Override
    public final Object getItem(int paramInt) {
        // Items and ids are unused; click handlers index the backing lists directly.
        return null;
    }

    @Override
    public final long getItemId(int paramInt) {
        return 0L;
    }

    @Override
    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        // -1 means no fixed title string. Only built-in locations set one.
        int i = -1;
        // Only a row inflated here is a LinearLayout carrying a holder tag, so anything else is
        // inflated fresh.
        if (!(paramView instanceof LinearLayout)) {
            paramView = this.inflater.inflate(R.layout.list_item_file, null);
            ListItemViewHolder localNewHolder = new ListItemViewHolder(this);
            localNewHolder.titleView = ((TextView) paramView.findViewById(R.id.list_item_title));
            localNewHolder.subtitleView = ((TextView) paramView.findViewById(R.id.list_item_subtitle));
            localNewHolder.iconView = ((ImageView) paramView.findViewById(R.id.list_item_icon));
            localNewHolder.actionView = ((ImageView) paramView.findViewById(R.id.list_item_action));
            paramView.setTag(localNewHolder);
        }
        ListItemViewHolder localViewHolder = (ListItemViewHolder) paramView.getTag();
        // Recycled rows may carry the gray color or other state from another row, so everything is
        // reset each time.
        localViewHolder.subtitleView.setVisibility(View.GONE);
        localViewHolder.actionView.setVisibility(View.GONE);
        localViewHolder.titleView.setTextColor(this.dialog.getContext().getResources().getColor(R.color.text_black));
        int j;
        if (this.dialog.stack.size() == 0) {
            StorageLocation localStorageLocation = (StorageLocation) StorageManager.getInstance().locations.get(paramInt);
            if (localStorageLocation.type == StorageType.OFFLINE) {
                j = R.drawable.ic_list_offline;
                i = R.string.offline;
                // Gray marks locations that cannot be entered, matching the click check.
                if (!localStorageLocation.expanded) {
                    localViewHolder.titleView.setTextColor(this.dialog.getContext().getResources().getColor(R.color.text_gray));
                }
            } else if (localStorageLocation.type == StorageType.SD_CARD) {
                j = R.drawable.ic_list_sdcard;
                i = R.string.sd_card;
                if (!localStorageLocation.expanded) {
                    localViewHolder.titleView.setTextColor(this.dialog.getContext().getResources().getColor(R.color.text_gray));
                }
            } else {
                j = R.drawable.ic_list_usbdrive;
                // Locations other than offline and SD card show their own label.
                localViewHolder.titleView.setText(localStorageLocation.label);
                if (!localStorageLocation.expanded) {
                    localViewHolder.titleView.setTextColor(this.dialog.getContext().getResources().getColor(R.color.text_gray));
                }
            }
        } else {
            FileEntry localFileEntry = (FileEntry) this.dialog.entries.get(paramInt);
            j = R.drawable.ic_list_folder;
            localViewHolder.titleView.setText(localFileEntry.name);
        }
        localViewHolder.iconView.setImageResource(j);
        // built-in locations show a fixed title
        if (i >= 0) {
            localViewHolder.titleView.setText(i);
        }
        return paramView;
    }
}
