/*
 * Click handler for the widget's album cover that starts MusicActivity using the widget's own
 * context.
 */
package com.beltevia.mobilelite.music;

import android.content.Intent;
import android.view.View;

import com.beltevia.mobilelite.media.MusicActivity;

final class OpenPlayerClickListener implements View.OnClickListener {

	final GadgetMusicPlayer player;

	OpenPlayerClickListener(GadgetMusicPlayer player) {
		this.player = player;
	}

	@Override
	public final void onClick(View v) {
		Intent intentMusicActivity = new Intent(player.getContext(),
				MusicActivity.class);
		player.getContext().startActivity(intentMusicActivity);
	}
}
