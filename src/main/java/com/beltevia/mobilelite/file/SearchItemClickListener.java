package com.beltevia.mobilelite.file;

import android.view.View;
import android.widget.AdapterView;

/**
 * Passes only the clicked row position on; the row id is ignored.
 */
final class SearchItemClickListener implements AdapterView.OnItemClickListener {
    final SearchActivity activity;

    SearchItemClickListener(SearchActivity paramSearchActivity) {
        activity = paramSearchActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt,
            long paramLong) {
        SearchActivity.openItem(activity, paramInt);
    }
}
