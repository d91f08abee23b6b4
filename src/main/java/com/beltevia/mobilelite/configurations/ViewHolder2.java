package com.beltevia.mobilelite.configurations;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds a row's icon and title views. WifiListAdapter stores it as the row view's tag.
 */
final class ViewHolder2 {
    final WifiListAdapter adapter;
    ImageView icon;
    TextView title;

    ViewHolder2(WifiListAdapter adapter2) {
        this.adapter = adapter2;
    }
}
