package com.beltevia.mobilelite.music;

/**
 * Callbacks a view registers through AddDelegate to follow the shared AudioPlayer.
 */
public interface AudioPlayerHandler
{
	public void audioPlayerUpdateMetaInfo();
	public void audioPlayerStateChanged();
	public void audioPlayerUpdateProgress();
}
