/*
 * Click handler that deletes the selected items while the view is in selection mode and otherwise
 * opens the more menu.
 */
package com.beltevia.mobilelite;

import android.view.View;

final class MainViewAltModeClickListener implements View.OnClickListener {
    final MainView view;

    MainViewAltModeClickListener(MainView parent) {
        view = parent;
    }

    @Override
    public final void onClick(View v) {
        if (view.selectionMode)
            view.deleteSelected();
        else
            view.showMoreMenu();
   }
}
