/*
 * Runs on the Timer thread and hands progress tick 2048 to the player's handler.
 */
package com.beltevia.mobilelite.music;

import java.util.TimerTask;

final class ProgressTask extends TimerTask {

	@Override
	public final void run() {
		if (AudioPlayer.instance == null)
			return;
		AudioPlayer.instance.handler.sendEmptyMessage(2048);
	}

}
