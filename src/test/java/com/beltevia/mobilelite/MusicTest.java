/*
 * Drives the music player from a song tapped in the explorer. The song plays as 1 of the 3 mp3
 * files in usb1, forward moves to the next, repeat-one replays the song at its end, and a drag
 * while paused moves the player. Each song is registered with the shadow media player as 2 s long,
 * so a repeat can be seen in the played time within the test.
 */
package com.beltevia.mobilelite;

import static com.beltevia.mobilelite.BoxRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beltevia.mobilelite.media.MusicActivity;
import com.beltevia.mobilelite.music.AudioPlayer;
import com.beltevia.mobilelite.music.PlaybackState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The music player: a song tapped in the explorer plays in its folder's list; next, repeat one at its end, seek while paused. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
	@Rule
	public BoxRule box = new BoxRule("usb1/first.mp3=song 1", "usb1/second.mp3=song 2", "usb1/third.mp3=song 3",
			"usb1/notes.txt=hi");

	@Test
	public void playsTheSongTappedNextAndRepeatsOne() {
		// Each song is keyed by the URL the player is expected to load from the box's HTTP
		// address; 2000 ms keeps each song short enough to reach its end while the test waits.
		for (String song : new String[] { "first", "second", "third" })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8080/usb1/" + song + ".mp3"),
					new ShadowMediaPlayer.MediaInfo(2000, 0));
		// getDuration before the source is set: a device answers with an error event, the shadow would throw
		ShadowMediaPlayer.setCreateListener((player, shadow) -> ReflectionHelpers.setField(shadow, "mediaInfo",
				new ShadowMediaPlayer.MediaInfo(0, 0)));
		MainActivity main = BoxRule.main("first.mp3");
		BoxRule.tapItem(BoxRule.find(main.getWindow().getDecorView(), GridView.class), "first.mp3");
		waitFor(() -> AudioPlayer.getInstance().getState() == PlaybackState.PLAYING);
		// Robolectric only records the started intent, so the music screen is built from it here.
		MusicActivity music = Robolectric.buildActivity(MusicActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		TextView title = (TextView) music.findViewById(R.id.label_title), number = (TextView) music.findViewById(R.id.label_number);
		ImageButton play = (ImageButton) music.findViewById(R.id.ib_play);
		assertEquals(R.drawable.ic_pause_lg, shadowOf(play.getDrawable()).getCreatedFromResId());
		// The count covers the three mp3 files; notes.txt in the same folder is not part of the
		// list.
		assertEquals("first 1/3", title.getText() + " " + number.getText());

		music.findViewById(R.id.ib_forward).performClick();
		waitFor(() -> number.getText().toString().equals("2/3"));
		assertEquals("second", title.getText().toString());
		ImageButton repeat = (ImageButton) music.findViewById(R.id.ib_repeat);
		repeat.performClick();
		assertEquals(R.drawable.ic_repeat_single, shadowOf(repeat.getDrawable()).getCreatedFromResId());
		TextView played = (TextView) music.findViewById(R.id.label_played_time);
		// With repeat one on, the played time reaches 00:01, drops to 00:00 as the 2 s song starts
		// again, then reaches 00:01 again. These three waits in order show a restart of the same
		// song, which the title and number check below confirms.
		waitFor(() -> played.getText().toString().equals("00:01"));
		waitFor(() -> played.getText().toString().equals("00:00"));
		waitFor(() -> played.getText().toString().equals("00:01"));
		assertEquals("second 2/3", title.getText() + " " + number.getText());

		// paused, a drag on the bar moves the song there
		waitFor(() -> AudioPlayer.getInstance().getState() == PlaybackState.PLAYING);
		// Pauses, so the drag below happens while the song is not playing.
		play.performClick();
		SeekBar bar = (SeekBar) music.findViewById(R.id.sb_progress);
		// The tap lands wherever the helper puts it; the test reads the resulting progress rather
		// than assuming a position.
		BoxRule.tap(bar);
		int at = bar.getProgress();
		// The player's position must reach the bar's progress even though playback is paused.
		waitFor(() -> AudioPlayer.getInstance().getPosition() == at);
		assertEquals(at, bar.getProgress());
	}
}
