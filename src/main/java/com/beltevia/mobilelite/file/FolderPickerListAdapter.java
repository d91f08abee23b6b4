/*
 * Supplies the rows of the folder picker's list in two states chosen by the dialog's stack. An
 * empty stack shows one row per storage location from StorageManager; otherwise there is one row
 * per subfolder in the dialog's entries. Rows reuse a ListItemViewHolder kept in the view's tag.
 */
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

final class FolderPickerListAdapter extends BaseAdapter {
    final FolderPickerDialog dialog;
    LayoutInflater inflater;

    public FolderPickerListAdapter(FolderPickerDialog pickerDialog) {
        this.dialog = pickerDialog;
        this.inflater = pickerDialog.getLayoutInflater();
    }

    @Override
    public final int getCount() {
        if (this.dialog.stack.size() == 0) {
            return StorageManager.getInstance().locations.size();
        }
        return this.dialog.entries.size();
    }

    @Override
    public final Object getItem(int position) {
        // Items and ids are not used here; ItemClickListener looks entries up by position in the
        // dialog instead.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0L;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Title string resource for built-in locations; -1 means the title is plain text that has
        // already been set on the row.
        int i = -1;
        // A recycled row that is not a LinearLayout gets a fresh layout and holder, so the tag
        // read below holds a ListItemViewHolder.
        if (!(convertView instanceof LinearLayout)) {
            convertView = this.inflater.inflate(R.layout.list_item_file, null);
            ListItemViewHolder holder = new ListItemViewHolder(this);
            holder.titleView = ((TextView) convertView.findViewById(R.id.list_item_title));
            holder.subtitleView = ((TextView) convertView.findViewById(R.id.list_item_subtitle));
            holder.iconView = ((ImageView) convertView.findViewById(R.id.list_item_icon));
            holder.actionView = ((ImageView) convertView.findViewById(R.id.list_item_action));
            convertView.setTag(holder);
        }
        ListItemViewHolder holder = (ListItemViewHolder) convertView.getTag();
        // Recycled rows may still carry an earlier row's state, so visibility and text color are
        // reset before each bind.
        holder.subtitleView.setVisibility(View.GONE);
        holder.actionView.setVisibility(View.GONE);
        holder.titleView.setTextColor(this.dialog.getContext().getResources().getColor(R.color.text_black));
        int j;
        if (this.dialog.stack.size() == 0) {
            StorageLocation location = StorageManager.getInstance().locations.get(position);
            // Locations that are not expanded stay in the list but are drawn gray, and
            // ItemClickListener ignores taps on them.
            if (location.type == StorageType.OFFLINE) {
                j = R.drawable.ic_list_offline;
                i = R.string.offline;
                if (!location.expanded) {
                    holder.titleView.setTextColor(this.dialog.getContext().getResources().getColor(R.color.text_gray));
                }
            } else if (location.type == StorageType.SD_CARD) {
                j = R.drawable.ic_list_sdcard;
                i = R.string.sd_card;
                if (!location.expanded) {
                    holder.titleView.setTextColor(this.dialog.getContext().getResources().getColor(R.color.text_gray));
                }
            } else {
                // Any other location type gets the USB icon and shows its own label as the title.
                j = R.drawable.ic_list_usbdrive;
                holder.titleView.setText(location.label);
                if (!location.expanded) {
                    holder.titleView.setTextColor(this.dialog.getContext().getResources().getColor(R.color.text_gray));
                }
            }
        } else {
            // With a non-empty stack, position indexes the dialog's entries; for example, position
            // 2 shows the third subfolder's name with the folder icon.
            FileEntry entry = this.dialog.entries.get(position);
            j = R.drawable.ic_list_folder;
            holder.titleView.setText(entry.name);
        }
        holder.iconView.setImageResource(j);
        // built-in locations show a fixed title
        if (i >= 0) {
            holder.titleView.setText(i);
        }
        return convertView;
    }
}
