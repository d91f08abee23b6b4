/*
 * Click handler that shares the selected items while in selection mode and otherwise shows the
 * sort menu.
 */
package com.beltevia.mobilelite;

import android.view.View;

final class MainViewToggleClickListener implements View.OnClickListener {
    final MainView view;

    MainViewToggleClickListener(MainView parent) {
        view = parent;
    }

    @Override
    public final void onClick(View v) {
        if (view.selectionMode)
            view.shareSelected();
        else
            view.showSortMenu();
    }
}
