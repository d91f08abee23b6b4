package com.beltevia.mobilelite.file;

import com.beltevia.mobilelite.view.MenuItemData;
import com.beltevia.mobilelite.view.MenuItemSelectListener;

/**
 * Forwards the selected menu item to the activity unchanged, through handleMenuItem.
 */
final class SearchItemSelectListener implements MenuItemSelectListener {
    final SearchActivity activity;

    SearchItemSelectListener(SearchActivity searchActivity) {
        this.activity = searchActivity;
    }

    @Override
    public final void onMenuItemSelected(MenuItemData item) {
        SearchActivity.handleMenuItem(this.activity, item);
    }
}
