/*
 * Callbacks that AudioPlayer and PlayerHandler use to make views redraw playback details.
 */
package com.beltevia.mobilelite.music;

public interface PlaybackListener {

	public void refreshSongInfo();

	public void refreshPlayButton();

	public void refreshProgress();

}
