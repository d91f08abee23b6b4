/*
 * Click handler that leaves selection mode on the MainView by calling setSelectionMode with false,
 * whatever the current mode.
 */
package com.beltevia.mobilelite;

import android.view.View;

final class MainViewRefreshClickListener implements View.OnClickListener {
    final MainView view;

    MainViewRefreshClickListener(MainView parent) {
        view = parent;
    }

    @Override
    public final void onClick(View v) {
        view.setSelectionMode(false);
    }
}
