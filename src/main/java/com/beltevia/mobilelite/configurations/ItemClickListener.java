/*
 * Click handler for the Wi-Fi list that forwards the tapped row position to the activity's
 * connectToNetwork; the row id is ignored.
 */
package com.beltevia.mobilelite.configurations;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    final WiFiPickerActivity activity;

    ItemClickListener(WiFiPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        this.activity.connectToNetwork(i);
    }
}
