/*
 * Forwards the position of a tapped WLAN list row, with the activity, to
 * SetWLANActivity.onNetworkSelected; the row view and id are not used.
 */
package com.beltevia.mobilelite.configurations;

import android.view.View;
import android.widget.AdapterView;

final class WlanItemClickListener implements AdapterView.OnItemClickListener {
    final SetWLANActivity activity;

    WlanItemClickListener(SetWLANActivity activity) {
        this.activity = activity;
    }

    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        SetWLANActivity.onNetworkSelected(this.activity, position);
    }
}
