package com.beltevia.mobilelite;

import com.beltevia.mobilelite.view.MenuItemData;
import com.beltevia.mobilelite.view.MenuItemSelectListener;

final class MainViewSelectionListenerThree implements MenuItemSelectListener {
    final MainView view;

    MainViewSelectionListenerThree(MainView parent) {
        view = parent;
    }

    @Override
    public final void onMenuItemSelected(MenuItemData data) {
        MainView.access$3200(view, data);
    }
}
