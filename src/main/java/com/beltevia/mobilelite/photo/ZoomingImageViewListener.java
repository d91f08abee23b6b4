package com.beltevia.mobilelite.photo;

/**
 * What a ZoomingImageView asks of its screen: a swipe turns the photo, a tap shows or hides the
 * controls.
 */
public interface ZoomingImageViewListener {
	public void nextPhoto();
	public void prevPhoto();
	public void showOrHideThumbnail();
}
