/*
 * Click handler that opens the category menu only when the MainView is not in selection mode;
 * otherwise clicks do nothing.
 */
package com.beltevia.mobilelite;

import android.view.View;

final class MainViewPauseClickListener implements View.OnClickListener {
    final MainView view;

    MainViewPauseClickListener(MainView parent) {
        view = parent;
    }

    @Override
    public final void onClick(View v) {
        if (!view.selectionMode)
            view.showCategoryMenu();
    }
}
