/*
 * Holder kept in a Wi-Fi list row's tag that caches the row's icon and title views.
 */
package com.beltevia.mobilelite.configurations;

import android.widget.ImageView;
import android.widget.TextView;

final class WifiViewHolder {
    final WifiListAdapter adapter;
    ImageView icon;
    TextView title;

    WifiViewHolder(WifiListAdapter listAdapter) {
        this.adapter = listAdapter;
    }
}
