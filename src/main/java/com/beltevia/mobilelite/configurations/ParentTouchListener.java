/*
 * Lets a view inside a scrolling parent handle its own gestures. On press the parent is told not
 * to intercept, and on release interception is allowed again. Every event is passed to the view
 * itself and reported as consumed.
 */
package com.beltevia.mobilelite.configurations;

import android.view.MotionEvent;
import android.view.View;

final class ParentTouchListener implements View.OnTouchListener {

	final Setup3Activity activity;

	ParentTouchListener(Setup3Activity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(final View view, final MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			view.getParent().requestDisallowInterceptTouchEvent(true);
			break;

		case MotionEvent.ACTION_UP:
			// Allow ScrollView to intercept touch events.
			view.getParent().requestDisallowInterceptTouchEvent(false);
			break;
		default:
			break;
		}

		// Handle ListView touch events.
		view.onTouchEvent(motionEvent);
		// Returning true consumes the event, so the rest of the gesture is delivered here.
		return true;
	}

}
