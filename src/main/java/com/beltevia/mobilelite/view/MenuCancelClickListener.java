/*
 * Click handler that passes each click to Menu.dismiss for the menu given at construction.
 */
package com.beltevia.mobilelite.view;

import android.view.View;

final class MenuCancelClickListener implements View.OnClickListener {
    final Menu menu;

    MenuCancelClickListener(Menu parentMenu) {
        menu = parentMenu;
    }

    @Override
    public final void onClick(View v) {
        Menu.dismiss(menu);
    }
}
