/*
 * Item click handler that looks up menu.items at the clicked position and passes that item to the
 * menu's listener, when getListener returns one.
 */
package com.beltevia.mobilelite.view;

import android.view.View;
import android.widget.AdapterView;

final class MenuItemClickListener implements AdapterView.OnItemClickListener {
    final Menu menu;

    MenuItemClickListener(Menu parentMenu) {
        menu = parentMenu;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
        Menu menu1 = menu;
        if (menu1.getListener() != null)
            menu1.getListener().onMenuItemSelected(menu1.items.get(position));
    }
}
