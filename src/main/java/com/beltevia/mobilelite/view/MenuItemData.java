/*
 * Plain holder for one menu row: id, title, icon resource and the enabled and highlighted flags
 * MenuAdapter reads. Both constructors start enabled.
 */
package com.beltevia.mobilelite.view;

import com.beltevia.mobilelite.storage.StorageManager;

public final class MenuItemData {

    public String title;
    public int iconResId;
    public int itemId;
    public boolean enabled;
    public boolean highlighted;

    public MenuItemData(int itemId, int titleResId, int icon, boolean highlight) {
        this.itemId = itemId;
        iconResId = icon;
        // A negative title resource id leaves title null.
        if (titleResId >= 0) {
            title = StorageManager.getInstance().getResourceStringById(titleResId);
        }

        enabled = true;
        highlighted = highlight;
    }

    public MenuItemData(int itemId, String title) {
        this.itemId = itemId;
        // -1 marks no icon, which MenuAdapter shows as an empty image.
        this.iconResId = -1;
        this.title = title;

        enabled = true;
        highlighted = false;
    }
}
