/*
 * Enumerates four view states: File, Photo, Video and Audio.
 */
package com.beltevia.mobilelite.common;

public enum ViewState {           
	File,
	Photo,
	Video,
	Audio
}
