/*
 * Switches the search scope to the selected tab index and reruns the search, but skips the rerun
 * when the same tab is selected again.
 */
package com.beltevia.mobilelite.file;

import com.beltevia.mobilelite.view.TabSelectListener;

final class SearchSortListener implements TabSelectListener {
    final SearchActivity activity;

    SearchSortListener(SearchActivity searchActivity) {
        this.activity = searchActivity;
    }

    @Override
    public final void onTabSelected(int index) {
        if (this.activity.searchScope != index) {
            this.activity.searchScope = index;
            SearchActivity.startSearch(this.activity);
        }
    }
}
