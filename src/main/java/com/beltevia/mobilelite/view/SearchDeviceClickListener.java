package com.beltevia.mobilelite.view;

import android.view.View;

/**
 * The button click listener
 */
final class SearchDeviceClickListener implements View.OnClickListener {

	/** The owner */
	final SearchDeviceView owner;
	
	/**
	 * Constructs the instance with the owner
	 * 
	 * @param owner The owner
	 */
	SearchDeviceClickListener(final SearchDeviceView owner) {
		this.owner = owner;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(View v) {
		// Any click on the attached view starts a new device search unless one is running; the
		// clicked view is not checked.
		SearchDeviceView.connectToDevice(owner);
	}
}
