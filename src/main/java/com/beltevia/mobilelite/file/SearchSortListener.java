package com.beltevia.mobilelite.file;

import com.beltevia.mobilelite.view.TabSelectListener;

/**
 * Reruns only on a real scope change, so reselecting the current tab is a no-op.
 */
final class SearchSortListener implements TabSelectListener {
    final SearchActivity activity;

    SearchSortListener(SearchActivity paramSearchActivity) {
        this.activity = paramSearchActivity;
    }

    @Override
    public final void onTabSelected(int paramInt) {
        if (this.activity.searchScope != paramInt) {
            this.activity.searchScope = paramInt;
            SearchActivity.startSearch(this.activity);
        }
    }
}
