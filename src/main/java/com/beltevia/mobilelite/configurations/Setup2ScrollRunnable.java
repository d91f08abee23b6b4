/*
 * Runnable that scrolls Setup2Activity's scroll view to the y given by its own bottom edge.
 */
package com.beltevia.mobilelite.configurations;

final class Setup2ScrollRunnable implements Runnable {
	final Setup2Activity activity;

	Setup2ScrollRunnable(Setup2Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.scrollView.scrollTo(0, activity.scrollView.getBottom());
	}
}
