/*
 * Tab selection adapter that passes each selected tab index straight to MainView.onTabSelected.
 */
package com.beltevia.mobilelite;

import com.beltevia.mobilelite.view.TabSelectListener;

final class MainViewPageListener implements TabSelectListener {
    final MainView view;

    MainViewPageListener(MainView parent) {
        view = parent;
    }

    @Override
    public final void onTabSelected(int index) {
        view.onTabSelected(index);
    }
}
