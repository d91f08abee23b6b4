/*
 * A plain set of media groupings with no data or behaviour attached.
 */
package com.beltevia.mobilelite.storage;

public enum MediaCategory
{
	Files, Photo, Video, Audio
}
