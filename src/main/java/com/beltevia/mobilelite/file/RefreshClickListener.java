package com.beltevia.mobilelite.file;

import android.view.View;

/**
 * Runs the same startSearch call as the search key and scope change.
 */
final class RefreshClickListener implements View.OnClickListener {
    final SearchActivity activity;

    RefreshClickListener(SearchActivity paramSearchActivity) {
        activity = paramSearchActivity;
    }

    @Override
    public final void onClick(View paramView) {
        SearchActivity.startSearch(activity);
    }
}
