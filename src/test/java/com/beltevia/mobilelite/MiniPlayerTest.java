/*
 * Plays a song from the main screen's grid and checks the mini player gadget. The gadget is hidden
 * before any song plays, then shows the title, toggles its play/pause icon, and opens the music
 * screen from the cover. Every source is reported as 60 s long by the shadow media player. The
 * music screen started by the tap is never built; its intent is only consumed.
 */
package com.beltevia.mobilelite;

import static com.beltevia.mobilelite.BoxRule.shown;
import static com.beltevia.mobilelite.BoxRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;

import com.beltevia.mobilelite.media.MusicActivity;
import com.beltevia.mobilelite.music.AudioPlayer;
import com.beltevia.mobilelite.music.PlaybackState;
import com.beltevia.mobilelite.storage.StorageManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** While a song plays, the main screen shows the mini player: its title, its play/pause button, its cover. */
@RunWith(RobolectricTestRunner.class)
public class MiniPlayerTest {
	@Rule
	public BoxRule box = new BoxRule("usb1/first.mp3=song 1", "usb1/second.mp3=song 2");

	@Test
	public void showsThePlayingSongPausesAndResumesIt() {
		// Every data source gets a 60000 ms duration, so the song has a length while it plays.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		StorageManager.getInstance().firstUse = false;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		View gadget = main.findViewById(R.id.gadget_music_player);
		waitFor(() -> shown(main.getWindow().getDecorView()).contains("first.mp3"));
		// Before any song is tapped, the gadget is hidden.
		assertEquals(View.GONE, gadget.getVisibility());
		BoxRule.tapItem(BoxRule.find(main.getWindow().getDecorView(), GridView.class), "first.mp3");
		// Consumes the music screen's intent, so the getNextStartedActivity at the end sees only
		// the one the cover starts.
		shadowOf(main).getNextStartedActivity();
		waitFor(() -> AudioPlayer.getInstance().getState() == PlaybackState.PLAYING);
		controller.pause().resume(); // the music screen was shown over it and closed

		// The gadget's text is the title without its extension, one line as shown gives it.
		assertEquals("first\n", shown(gadget));
		ImageButton play = (ImageButton) main.findViewById(R.id.gadget_play);
		// Each tap flips the icon: pausing shows the play drawable, and the second tap shows the
		// pause drawable again.
		play.performClick();
		assertEquals(R.drawable.ic_play_lg, shadowOf(play.getDrawable()).getCreatedFromResId());
		play.performClick();
		assertEquals(R.drawable.ic_pause_lg, shadowOf(play.getDrawable()).getCreatedFromResId());
		main.findViewById(R.id.gadget_album_cover).performClick();
		assertEquals(MusicActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
