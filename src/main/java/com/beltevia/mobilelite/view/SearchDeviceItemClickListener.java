package com.beltevia.mobilelite.view;

import android.view.View;
import android.widget.AdapterView;

/**
 * The item click listener
 */
final class SearchDeviceItemClickListener implements AdapterView.OnItemClickListener {

	/** The owner */
	final SearchDeviceView owner;
	
	/**
	 * Constructs the instance with the owner
	 * 
	 * @param owner The owner
	 */
	SearchDeviceItemClickListener(final SearchDeviceView owner) {
		this.owner = owner;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the row position is passed on. It indexes the owner's scanResults, which the list
		// adapter shows in the same order.
		SearchDeviceView.onNetworkSelected(owner, position);
	}
}
