/*
 * Callback that receives a tapped photo's index and the list it indexes.
 */
package com.beltevia.mobilelite.photo;

import com.beltevia.mobilelite.media.MediaMetadata;

import java.util.List;

public interface PhotoNotification 
{
	void onShowPhotoAt(int index, List<MediaMetadata> items);
}
