package com.beltevia.mobilelite.file;

import com.beltevia.mobilelite.view.MenuItemData;
import com.beltevia.mobilelite.view.MenuItemSelectListener;

/**
 * Forwards the selected menu item to the activity unchanged, through handleMenuItem.
 */
final class SearchItemSelectListener implements MenuItemSelectListener {
    final SearchActivity activity;

    SearchItemSelectListener(SearchActivity paramSearchActivity) {
        this.activity = paramSearchActivity;
    }

    @Override
    public final void onMenuItemSelected(MenuItemData paramMenuItemData) {
        SearchActivity.handleMenuItem(this.activity, paramMenuItemData);
    }
}
