/*
 * Writes a one-line ASS subtitle file, loads it through the shared SubtitleLoader instance and
 * checks the first cue's start, duration and text.
 */
package com.beltevia.mobilelite;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.beltevia.mobilelite.media.SubtitleCue;
import com.beltevia.mobilelite.media.SubtitleLoader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The subtitle parsing rules the video player rests on. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleTest {
	@Test
	public void assTimesCountHundredthsOfASecond() throws Exception {
		File ass = File.createTempFile("movie", ".ass");
		// The loader must read UTF-16LE text with a byte order mark. ".50" counts as 50
		// hundredths, so the cue starts at 1500 ms and ends at 3000 ms, giving 1500; the {\i1} tag
		// is dropped and \N becomes a newline.
		String text = "\uFEFF[Events]\nDialogue: 0,0:00:01.50,0:00:03.00,Default,,0,0,0,,{\\i1}Hello\\Nthere\n";
		Files.write(ass.toPath(), text.getBytes(StandardCharsets.UTF_16LE));
		SubtitleLoader.getInstance().load(Uri.fromFile(ass));
		// The file is gone before the cues are read, so load must already hold them in the
		// singleton.
		ass.delete();
		SubtitleCue cue = SubtitleLoader.getInstance().cues.get(0);
		assertEquals(1500, cue.startMs);
		assertEquals(1500, cue.durationMs);
		assertEquals("Hello\nthere", cue.text);
	}
}
