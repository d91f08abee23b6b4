/*
 * List adapter that shows one row for each entry of the activity's scanResults. Each row has the
 * SSID as its title and an icon chosen by signal level and by whether the network is secured. Rows
 * are recycled through convertView, and each carries a WifiViewHolder in its tag.
 */
package com.beltevia.mobilelite.configurations;

import android.net.wifi.ScanResult;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevia.mobilelite.R;

final class WifiListAdapter extends BaseAdapter {
    final WiFiPickerActivity activity;
    LayoutInflater inflater;

    /**
     * The first activity supplies the scan list; the second only supplies the context for the
     * layout inflater.
     */
    public WifiListAdapter(WiFiPickerActivity activity, WiFiPickerActivity wiFiPickerActivity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(wiFiPickerActivity);
    }

    @Override
    public final int getCount() {
        return this.activity.scanResults.size();
    }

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
        View view;
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.list_item_wifi, null);
        } else {
            view = convertView;
        }
        WifiViewHolder viewHolder = (WifiViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new WifiViewHolder(this);
            view.setTag(viewHolder);
        }
        // The child views are looked up on every bind, including for recycled rows that already
        // have a holder.
        viewHolder.icon = (ImageView) view.findViewById(R.id.list_item_icon);
        viewHolder.title = (TextView) view.findViewById(R.id.list_item_title);
        ScanResult scanResult = this.activity.scanResults.get(position);
        viewHolder.title.setText(scanResult.SSID);
        // Security type 0 selects the plain icons; any other value selects the lock variants.
        if (WiFiPickerActivity.getSecurityType(scanResult) == 0) {
            // Each level test is strict. For example, -40 gives ic_wifi_4, exactly -75 falls to
            // ic_wifi_2, and -125 or lower gives ic_wifi_0.
            if (scanResult.level > -50) {
                viewHolder.icon.setImageResource(R.drawable.ic_wifi_4);
            } else if (scanResult.level > -75) {
                viewHolder.icon.setImageResource(R.drawable.ic_wifi_3);
            } else if (scanResult.level > -100) {
                viewHolder.icon.setImageResource(R.drawable.ic_wifi_2);
            } else if (scanResult.level > -125) {
                viewHolder.icon.setImageResource(R.drawable.ic_wifi_1);
            } else {
                viewHolder.icon.setImageResource(R.drawable.ic_wifi_0);
            }
        } else if (scanResult.level > -50) {
            viewHolder.icon.setImageResource(R.drawable.ic_wifi_4_lock);
        } else if (scanResult.level > -75) {
            viewHolder.icon.setImageResource(R.drawable.ic_wifi_3_lock);
        } else if (scanResult.level > -100) {
            viewHolder.icon.setImageResource(R.drawable.ic_wifi_2_lock);
        } else if (scanResult.level > -125) {
            viewHolder.icon.setImageResource(R.drawable.ic_wifi_1_lock);
        } else {
            viewHolder.icon.setImageResource(R.drawable.ic_wifi_0_lock);
        }
        // Logs each row's SSID and level under the tag Signal on every bind.
        Log.d("Signal", scanResult.SSID + "   " + scanResult.level);
        return view;
    }
}
