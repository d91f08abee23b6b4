/*
 * Click handler with the same rule as MainViewPauseClickListener: outside selection mode it shows
 * the category menu, and inside it does nothing.
 */
package com.beltevia.mobilelite;

import android.view.View;

final class MainViewPlayClickListener implements View.OnClickListener {
    final MainView view;

    MainViewPlayClickListener(MainView parent) {
        view = parent;
    }

    @Override
    public final void onClick(View v) {
        if (!view.selectionMode)
            view.showCategoryMenu();
    }
}
