/*
 * Keeps one wifi row's looked-up views, so WlanAdapter can reuse them from the row's tag without
 * searching again.
 */
package com.beltevia.mobilelite.configurations;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
    ImageView icon;
    ImageView lockIcon;
    ImageView cleanButton;

    TextView title;

    ViewHolder (WlanAdapter adapter) {
        this.adapter = adapter;
    }

    final WlanAdapter adapter;
}
