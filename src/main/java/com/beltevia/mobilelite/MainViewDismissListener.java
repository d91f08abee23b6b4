/*
 * Dialog dismiss handler that calls start2 on the RouterController singleton each time its dialog
 * closes, whichever button closed it.
 */
package com.beltevia.mobilelite;

import android.content.DialogInterface;

import com.beltevia.mobilelite.configurations.RouterController;

final class MainViewDismissListener implements DialogInterface.OnDismissListener {
    final MainView view;

    MainViewDismissListener(MainView parent) {
        view = parent;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        RouterController.getInstance().start2();
    }
}
