/*
 * Play-button handler: toggles the shared AudioPlayer between playing and paused; while a song is
 * loading, the tap does nothing.
 */
package com.beltevia.mobilelite.music;

import android.view.View;

final class PlayPauseClickListener implements View.OnClickListener {

	final GadgetMusicPlayer player;

	PlayPauseClickListener(GadgetMusicPlayer player) {
		this.player = player;
	}

	@Override
	public final void onClick(View v) {
		AudioPlayer audioPlayer = AudioPlayer.getInstance();
		audioPlayer.togglePlayPause();
	}

}
