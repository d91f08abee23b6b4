/*
 * Adapter that turns a Menu's item list into row views for a list. Each row is inflated from the
 * menu item layout or recycled, sized to the owner's item height, and filled from the MenuItemData
 * at that position: icon, single-line marquee title, a text color chosen from the enabled and
 * highlighted flags, and the row's enabled state.
 */
package com.beltevia.mobilelite.view;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevia.mobilelite.R;

public final class MenuAdapter extends BaseAdapter {

    /**
     * Supplies context, resources and itemHeight for rows, while menu supplies the items.
     */
    final Menu owner;
    Menu menu;

    public MenuAdapter(Menu owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    private MenuItemData getItemAt(int pos) {
        return menu.items.get(pos);
    }

    public final int getCount() {
        return menu.items.size();
    }

    public final Object getItem(int pos) {
        return getItemAt(pos);
    }

    /**
     * Every row reports id 0, so callers must identify items by position.
     */
    public final long getItemId(int position) {
        return 0;
    }

    public final View getView(int position, View convert, ViewGroup parent) {
        ViewGroup itemLayout;
        // A recycled row is reused as is; every field is rewritten below so no earlier item's
        // state remains.
        if (convert == null) {
            itemLayout = (ViewGroup) LayoutInflater.from(owner.getContext()).inflate(R.layout.list_item_menu1, null);
        } else {
            itemLayout = (ViewGroup) convert;
        }

        itemLayout.setMinimumHeight(owner.itemHeight);
        TextView titleLabel = (TextView) itemLayout.findViewById(R.id.list_item_title);
        ImageView iconView = (ImageView) itemLayout.findViewById(R.id.list_item_icon);
        MenuItemData data = getItemAt(position);

        // Icon
        if (data.iconResId >= 0) {
            iconView.setImageResource(data.iconResId);
        } else {
            iconView.setImageDrawable(null);
        }

        // Title
        titleLabel.setSingleLine(true);
        titleLabel.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        // A disabled item is gray even when highlighted; only enabled items use the highlight
        // color.
        if (data.enabled) {
            if (data.highlighted) {
                titleLabel.setTextColor(owner.getResources().getColor(R.color.text_highlighted));
            } else {
                titleLabel.setTextColor(owner.getResources().getColor(R.color.text_black));
            }
        } else {
            titleLabel.setTextColor(Color.GRAY);
        }

        itemLayout.setEnabled(data.enabled);
        titleLabel.setText(data.title);

        return itemLayout;
    }
}
