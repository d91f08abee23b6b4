/*
 * Callbacks for moving to the next or previous photo and for touch-down and touch-up events.
 */
package com.beltevia.mobilelite.photo;

import android.view.MotionEvent;

public interface PhotoListener {

    public abstract void onNextPage();
    public abstract void onPreviousPage();

    public abstract void onTouchDown(MotionEvent ev);
    public abstract void onTouchUp(MotionEvent ev);
}
