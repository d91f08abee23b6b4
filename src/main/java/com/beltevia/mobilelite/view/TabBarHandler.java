package com.beltevia.mobilelite.view;

import android.os.Handler;
import android.os.Message;

/**
 * The handler for the tab bar, ignores all messages
 */
final class TabBarHandler extends Handler {
	
	/** The owner */
	final TabBar tabBar;
	
	/**
	 * Constructs the instance with the owner
	 * 
	 * @param tabBar The owner
	 */
	TabBarHandler(final TabBar tabBar) {
		// Binds to the looper of the creating thread; any message sent here is dropped.
		super();
		this.tabBar = tabBar;
	}

	/* (non-Javadoc)
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public final void handleMessage(Message msg) {
	}
}
