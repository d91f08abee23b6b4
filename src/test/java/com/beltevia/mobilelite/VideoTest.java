/*
 * Plays a box video in VideoActivity with a 10 s length given to the media player shadow. The test
 * pauses playback, picks the .srt file from the subtitle menu, resumes, and waits for its first
 * cue. It then waits for the controls to hide and taps to bring them back. surfaceCreated is
 * called by hand because no display surface is created under Robolectric.
 */
package com.beltevia.mobilelite;

import static com.beltevia.mobilelite.BoxRule.shown;
import static com.beltevia.mobilelite.BoxRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beltevia.mobilelite.media.VideoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The video player: a video from the box plays and pauses, shows the subtitle beside it in time, hides its controls. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	@Rule
	public BoxRule box = new BoxRule("usb1/movie.mp4=not really a video", "usb1/notes.txt=hi",
			"usb1/movie.srt=1\n00:00:02,000 --> 00:00:04,000\nHello there\n\n2\n00:00:05,000 --> 00:00:06,000\nBye\n");

	@Test
	public void playsPausesShowsTheSubtitleAndHidesTheControls() {
		// The shadow player prepares only sources it has info for; this entry gives the box URL a
		// 10000 ms length with no preparation delay, which also becomes the seek bar's max.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8080/usb1/movie.mp4"),
				new ShadowMediaPlayer.MediaInfo(10000, 0));
		MainActivity main = BoxRule.main("movie.mp4");
		BoxRule.tapItem(BoxRule.find(main.getWindow().getDecorView(), GridView.class), "movie.mp4");
		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		SurfaceView surface = (SurfaceView) video.findViewById(R.id.surfaceView);
		// Each registered callback gets surfaceCreated, in place of the surface appearing on a
		// screen, so the player can attach and start.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(surface.getHolder());

		ImageButton play = (ImageButton) video.findViewById(R.id.button_play);
		SeekBar bar = (SeekBar) video.findViewById(R.id.sb_progress);
		// Progress above zero shows that playback has begun, so the button must show the pause
		// icon.
		waitFor(() -> bar.getProgress() > 0);
		assertEquals(R.drawable.ic_video_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
		assertEquals(10000, bar.getMax());
		play.performClick();
		assertEquals(R.drawable.ic_video_play, shadowOf(play.getDrawable()).getCreatedFromResId());
		int pausedAt = bar.getProgress();

		ImageButton sub = (ImageButton) video.findViewById(R.id.button_sub);
		waitFor(sub::isEnabled);
		sub.performClick();
		waitFor(() -> shown(video.getWindow().getDecorView()).contains("movie.srt"));
		// The menu lists Off first and the subtitle file second, so index 1 picks movie.srt.
		assertTrue(shown(video.getWindow().getDecorView()).contains(video.getString(R.string.off) + "\nmovie.srt\n"));
		BoxRule.pickMenuItem(video.getWindow().getDecorView(), 1);
		// Choosing a subtitle while paused must leave the position where it was.
		assertEquals(pausedAt, bar.getProgress());
		play.performClick();
		TextView cue = (TextView) video.findViewById(R.id.label_subtitle);
		waitFor(() -> cue.getText().toString().startsWith("Hello there"));
		String played = ((TextView) video.findViewById(R.id.label_played_time)).getText().toString();
		// The first cue covers 2000 to 4000 ms, so when its text first shows, the played time
		// reads 00:01 or 00:02 depending on rounding and polling.
		assertTrue(played, played.equals("00:01") || played.equals("00:02"));

		View top = video.findViewById(R.id.rl_top);
		// The controls hide on their own after a delay; the test waits for the top bar, then the
		// control panel must be gone too.
		waitFor(() -> top.getVisibility() != View.VISIBLE);
		assertEquals(View.GONE, video.findViewById(R.id.rl_control_panel).getVisibility());
		// A tap on the video surface brings the top bar back.
		BoxRule.tap(surface);
		assertEquals(View.VISIBLE, top.getVisibility());
	}
}
