/*
 * Feeds SetWLANActivity's networks list to a ListView, one row per network plus a final row for
 * adding another WLAN. getView reuses rows through a ViewHolder tag and shows the accessory icon
 * for connected networks and the delete button for removable ones. It also picks a signal icon
 * from the level. The list is owned by the activity and refilled by LoadWlanListTask.
 */
package com.beltevia.mobilelite.configurations;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.storage.StorageManager;

final class WlanAdapter extends BaseAdapter {
    public WlanAdapter (SetWLANActivity activity) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public final int getCount () {
        // One more than the list size: with three networks, positions 0 to 2 are networks and 3 is
        // the extra row.
        return activity.networks.size() + 1;
    }

    @Override
    public final Object getItem(int position) {
        // Rows read activity.networks directly by position, so this returns null and every id is
        // 0.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_wifi, null);
        }

        // The minimum height of 46, scaled for screen density, is reapplied on every call,
        // recycled rows included.
        convertView.setMinimumHeight(StorageManager.scaleForDensity(46));

        // A recycled row carries its holder as its tag; a freshly inflated one has none, so its
        // views are looked up once and stored.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder(this);

            holder.icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
            holder.lockIcon = (ImageView) convertView.findViewById(R.id.list_item_accessory);
            holder.title = (TextView) convertView.findViewById(R.id.list_item_title);
            holder.cleanButton = (ImageView) convertView.findViewById(R.id.list_item_clean);

            convertView.setTag(holder);
        }

        // Recycled rows keep their old state, so each branch sets the visibility of the views it
        // uses.
        if (position < activity.networks.size()) {
            final WifiNetwork ap = activity.networks.get(position);
            holder.title.setText(ap.ssid);

            if (ap.connected) {
                holder.lockIcon.setVisibility(View.VISIBLE);
            }
            else {
                holder.lockIcon.setVisibility(View.INVISIBLE);
            }

            if (ap.removable) {
                // The position is stored on the button so WlanDeleteClickListener can read it
                // back.
                holder.cleanButton.setTag(position);
                holder.cleanButton.setVisibility(View.VISIBLE);
                holder.cleanButton.setOnClickListener(new WlanDeleteClickListener(this));
            }
            else {
                // Clearing the listener and tag stops a reused row from acting on a network that
                // is no longer shown there.
                holder.cleanButton.setVisibility(View.GONE);
                holder.cleanButton.setOnClickListener(null);
                holder.cleanButton.setTag(null);
            }

            if (ap.secured) {
                // Levels above 90, 75, 40 and 15 pick four down to one bars, otherwise zero; for
                // example, 50 gives two bars with a lock.
                if (ap.signalLevel > 90)
                    holder.icon.setImageResource(R.drawable.ic_wifi_4_lock);
                else if (ap.signalLevel > 75)
                    holder.icon.setImageResource(R.drawable.ic_wifi_3_lock);
                else if (ap.signalLevel > 40)
                    holder.icon.setImageResource(R.drawable.ic_wifi_2_lock);
                else if (ap.signalLevel > 15)
                    holder.icon.setImageResource(R.drawable.ic_wifi_1_lock);
                else
                    holder.icon.setImageResource(R.drawable.ic_wifi_0_lock);
            }
            else {
                if (ap.signalLevel > 90)
                    holder.icon.setImageResource(R.drawable.ic_wifi_4);
                else if (ap.signalLevel > 75)
                    holder.icon.setImageResource(R.drawable.ic_wifi_3);
                else if (ap.signalLevel > 40)
                    holder.icon.setImageResource(R.drawable.ic_wifi_2);
                else if (ap.signalLevel > 15)
                    holder.icon.setImageResource(R.drawable.ic_wifi_1);
                else
                    holder.icon.setImageResource(R.drawable.ic_wifi_0);
            }
        }
        else {
            // The extra row hides the delete button and accessory and shows a plus icon.
            holder.cleanButton.setVisibility(View.GONE);

            holder.title.setText(R.string.other_wlan);
            holder.icon.setImageResource(R.drawable.ic_plus_fab_dk);
            holder.lockIcon.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    // Fields
    private LayoutInflater inflater;
    final SetWLANActivity activity;
}
