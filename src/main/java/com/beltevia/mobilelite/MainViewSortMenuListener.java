/*
 * Forwards each selected menu item unchanged to the parent MainView's onMenuItemSelected, with no
 * logic of its own.
 */
package com.beltevia.mobilelite;

import com.beltevia.mobilelite.view.MenuItemData;
import com.beltevia.mobilelite.view.MenuItemSelectListener;

final class MainViewSortMenuListener implements MenuItemSelectListener {
    final MainView view;

    MainViewSortMenuListener(MainView parent) {
        view = parent;
    }

    @Override
    public final void onMenuItemSelected(MenuItemData data) {
        // No filtering here; MainView decides what the item does.
        view.onMenuItemSelected(data);
    }
}
