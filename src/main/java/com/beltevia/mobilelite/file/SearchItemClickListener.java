/*
 * Passes a tapped search result's list position to the activity's openItem; the row id is not
 * used.
 */
package com.beltevia.mobilelite.file;

import android.view.View;
import android.widget.AdapterView;

final class SearchItemClickListener implements AdapterView.OnItemClickListener {
    final SearchActivity activity;

    SearchItemClickListener(SearchActivity searchActivity) {
        activity = searchActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        SearchActivity.openItem(activity, position);
    }
}
