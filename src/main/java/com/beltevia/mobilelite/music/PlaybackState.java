package com.beltevia.mobilelite.music;

/**
 * States of AudioPlayer. Before the first song is played the state is 0, which is none of these.
 */
public final class PlaybackState {
	public final static int PLAYING = 1;
	public final static int PAUSED = 2;
	public final static int LOADING = 3;
}
