/*
 * Reads the row position WlanAdapter stored as the tapped button's tag and passes it, with the
 * activity, to SetWLANActivity.confirmForgetNetwork.
 */
package com.beltevia.mobilelite.configurations;

import android.view.View;

final class WlanDeleteClickListener implements View.OnClickListener {
    WlanDeleteClickListener(WlanAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(final View v) {
        final int position = (Integer) v.getTag();
        SetWLANActivity.confirmForgetNetwork(adapter.activity, position);
    }

    final WlanAdapter adapter;
}
