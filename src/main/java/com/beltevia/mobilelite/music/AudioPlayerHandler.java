package com.beltevia.mobilelite.music;

/**
 * Callbacks a view registers through addListener to follow the shared AudioPlayer: the old names
 * of PlaybackListener's callbacks, to which the player's calls are handed on.
 */
public interface AudioPlayerHandler extends PlaybackListener
{
	public void audioPlayerUpdateMetaInfo();
	public void audioPlayerStateChanged();
	public void audioPlayerUpdateProgress();

	public default void refreshSongInfo() { audioPlayerUpdateMetaInfo(); }
	public default void refreshPlayButton() { audioPlayerStateChanged(); }
	public default void refreshProgress() { audioPlayerUpdateProgress(); }
}
