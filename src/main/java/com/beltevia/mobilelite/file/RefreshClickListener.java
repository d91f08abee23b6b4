package com.beltevia.mobilelite.file;

import android.view.View;

/**
 * Runs the same startSearch call as the search key and scope change.
 */
final class RefreshClickListener implements View.OnClickListener {
    final SearchActivity activity;

    RefreshClickListener(SearchActivity searchActivity) {
        activity = searchActivity;
    }

    @Override
    public final void onClick(View view) {
        SearchActivity.startSearch(activity);
    }
}
