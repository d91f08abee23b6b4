/*
 * Click handler that moves or copies the selected items in selection mode and otherwise opens
 * search on the MainView.
 */
package com.beltevia.mobilelite;

import android.view.View;

final class MainViewModeClickListener implements View.OnClickListener {
    final MainView view;

    MainViewModeClickListener(MainView parent) {
        view = parent;
    }

    @Override
    public final void onClick(View v) {
        if (view.selectionMode)
            view.moveCopySelected();
        else
            view.openSearch();
   }
}
