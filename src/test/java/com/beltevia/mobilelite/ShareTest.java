/*
 * Opens the Share dialog from the item menu on a text file and on an mp3 from the same box, checks
 * that Facebook and Tweet are hidden for the text file, and taps Email on each. Each tap must
 * start a send intent whose stream extra is a local file holding the exact bytes from the box.
 */
package com.beltevia.mobilelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The item menu's Share offers Email (no Facebook or Tweet for a text file), which sends the downloaded file, a song's too. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	@Rule
	public BoxRule box = new BoxRule("usb1/notes.txt=hello", "usb1/song.mp3=ID3 song");

	@Test
	public void emailSendsTheFileAttached() throws Exception {
		MainActivity activity = BoxRule.main("notes.txt");
		// Index 1 in the item menu leads to the Share dialog that the next line reads as the
		// latest dialog.
		BoxRule.itemMenu(activity.getWindow().getDecorView(), "notes.txt", 1);
		Dialog share = ShadowDialog.getLatestDialog();
		assertFalse(share.findViewById(R.id.button_facebook).isShown() || share.findViewById(R.id.button_tweet).isShown());
		share.findViewById(R.id.button_email).performClick();
		BoxRule.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// Taking the intent removes it from the started queue, so the later wait for the song's
		// intent cannot be met by this one.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		Uri file = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream URI's path is read as a plain local file, so the attachment must already be
		// downloaded; "hello" is notes.txt's content on the box.
		assertEquals("hello", new String(Files.readAllBytes(new File(file.getPath()).toPath())));
		BoxRule.itemMenu(activity.getWindow().getDecorView(), "song.mp3", 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_email).performClick();
		BoxRule.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		file = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("ID3 song", new String(Files.readAllBytes(new File(file.getPath()).toPath())));
	}
}
