/*
 * Holds a Wi-Fi row's icon, accessory and title views so that NetworkListAdapter can reuse them
 * through the row's tag.
 */
package com.beltevia.mobilelite.configurations;

import android.widget.ImageView;
import android.widget.TextView;

final class NetworkViewHolder {
	final NetworkListAdapter adapter;

	ImageView accessory;

	ImageView icon;

	TextView title;

	NetworkViewHolder(NetworkListAdapter adapter) {
		this.adapter = adapter;
	}
}
