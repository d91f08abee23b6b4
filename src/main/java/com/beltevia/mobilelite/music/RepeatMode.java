package com.beltevia.mobilelite.music;

/**
 * Repeat modes of AudioPlayer. They start at 1, the first case of MusicActivity's repeat switch.
 */
public final class RepeatMode {
	/** After the last song the first one plays. */
	public final static int ALL = 1;
	/** A song that ends is played again. */
	public final static int SINGLE = 2;
	/** Playback pauses after the last song. */
	public final static int OFF = 3;
}
