/*
 * Mutable holder for an integer x, y touch position, tied to a VideoActivity.
 */
package com.beltevia.mobilelite.media;

final class TouchPoint {
	final VideoActivity activity;
	
	TouchPoint(VideoActivity activity) {
		this.activity = activity;
	}
	
    public int x;
    public int y;
}
