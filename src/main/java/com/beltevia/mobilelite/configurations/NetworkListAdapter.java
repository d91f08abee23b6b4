/*
 * Feeds Setup3Activity's Wi-Fi list. It makes one row per scanned network plus a trailing "other
 * WLAN" row, or no rows while loading. A network row shows its SSID, a signal icon with or without
 * a lock, and an accessory mark when its SSID equals the selected network's. NetworkViewHolder,
 * kept in each view's tag, lets recycled views skip their lookups.
 */
package com.beltevia.mobilelite.configurations;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.storage.StorageManager;

final class NetworkListAdapter extends BaseAdapter {

	final Setup3Activity activity;

	private LayoutInflater inflater;

	public NetworkListAdapter(Setup3Activity activity) {
		this.activity = activity;
		inflater = activity.getLayoutInflater();
	}

	@Override
	public final int getCount() {
		// For example, 3 scanned networks give 4 rows, and the row at position 3 is the
		// manual-entry row; while loading, the count is 0.
		return activity.loading ? 0 : activity.networks.size() + 1;
	}

	@Override
	public final Object getItem(final int position) {
		return null;
	}

	@Override
	public final long getItemId(final int position) {
		return 0;
	}

	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_wifi, null);
		}

		// The minimum height is 46 passed through scaleForDensity, and it is set again on every
		// call.
		convertView.setMinimumHeight(StorageManager.scaleForDensity(46));

		// A view seen before already carries its holder, so findViewById runs only once per view.
		NetworkViewHolder holder = (NetworkViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new NetworkViewHolder(this);
			holder.icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
			holder.accessory = (ImageView) convertView.findViewById(R.id.list_item_accessory);
			holder.title = (TextView) convertView.findViewById(R.id.list_item_title);
			convertView.setTag(holder);
		}

		if (position < activity.networks.size()) {
			WifiNetwork network = activity.networks.get(position);
			holder.title.setText(network.ssid);

			// The match is on SSID text only, so every scanned entry with that SSID shows the
			// accessory.
			if ((activity.selectedNetwork != null) 
					&& TextUtils.equals(network.ssid, activity.selectedNetwork.ssid)) {
				// Visibility is set in both branches so that a recycled view drops a stale mark;
				// INVISIBLE keeps the mark's space, so titles stay aligned.
				holder.accessory.setVisibility(View.VISIBLE);
			} else {
				holder.accessory.setVisibility(View.INVISIBLE);
			}

			// The thresholds are strict. Above 90 gives four bars, above 75 three, above 40 two,
			// above 15 one, and anything else zero. So a level of 90 gets three bars, and 50 gets
			// ic_wifi_2.
			if (network.secured) {
				if (network.signalLevel > 90) {
					holder.icon.setImageResource(R.drawable.ic_wifi_4_lock);
				} else if (network.signalLevel > 75) {
					holder.icon.setImageResource(R.drawable.ic_wifi_3_lock);
				} else if (network.signalLevel > 40) {
					holder.icon.setImageResource(R.drawable.ic_wifi_2_lock);
				} else if (network.signalLevel > 15) {
					holder.icon.setImageResource(R.drawable.ic_wifi_1_lock);
				} else {
					holder.icon.setImageResource(R.drawable.ic_wifi_0_lock);
				}
			} else if (network.signalLevel > 90) {
				holder.icon.setImageResource(R.drawable.ic_wifi_4);
			} else if (network.signalLevel > 75) {
				holder.icon.setImageResource(R.drawable.ic_wifi_3);
			} else if (network.signalLevel > 40) {
				holder.icon.setImageResource(R.drawable.ic_wifi_2);
			} else if (network.signalLevel > 15) {
				holder.icon.setImageResource(R.drawable.ic_wifi_1);
			} else {
				holder.icon.setImageResource(R.drawable.ic_wifi_0);
			}
		} else {
			// The position one past the last network is the manual-entry row; its accessory is
			// always hidden.
			holder.title.setText(R.string.other_wlan);
			holder.icon.setImageResource(R.drawable.ic_plus_fab_dk);
			holder.accessory.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

}
