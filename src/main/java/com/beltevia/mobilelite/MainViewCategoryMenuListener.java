/*
 * Relays each selected menu item to the owning MainView's onMenuItemSelected and keeps no state
 * but that view.
 */
package com.beltevia.mobilelite;

import com.beltevia.mobilelite.view.MenuItemData;
import com.beltevia.mobilelite.view.MenuItemSelectListener;

final class MainViewCategoryMenuListener implements MenuItemSelectListener {
    final MainView view;

    MainViewCategoryMenuListener(MainView parent) {
        view = parent;
    }

    @Override
    public final void onMenuItemSelected(MenuItemData data) {
        // The item data passes through unchanged, so all handling is MainView's.
        view.onMenuItemSelected(data);
    }
}
