package com.beltevia.mobilelite.view;

/**
 * Receives the data of the menu item the user tapped.
 */
public interface MenuItemSelectListener {

    /**
     * Callback when the menu was selected
     * @param item Menu item
     */
    public void onMenuItemSelected(MenuItemData item);
}
