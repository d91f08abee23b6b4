package com.beltevia.mobilelite.view;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The holder of wifi list item's view
 */
final class ItemViewHolder {

	/** The icon image */
	ImageView icon;
	/** The title label */
	TextView title;
	/** The accessory image, purpose to show/hide connected */
	ImageView accessory;
	/** The holder's owner */
	final WifiListAdapter adapter;
	
	/**
	 * Constructs the instance with the adapter
	 * 
	 * @param adapter The adapter
	 */
	ItemViewHolder(final WifiListAdapter adapter) {
		// One holder is kept per row view in its tag, caching the views that getView updates.
		this.adapter = adapter;
	}
}
