/*
 * Drives the main screen through one browse. Tapping the Holiday folder lists beach.jpg. A first
 * Back returns to the drive root, where the folder row is back and the task stays in front. A
 * second Back moves the task to the back, and the SD card tab then lists the sd drive's readme.txt
 * without usb1's notes.txt. Each step waits on the shown text rather than asserting at once,
 * because the listings arrive later.
 */
package com.beltevia.mobilelite;

import static com.beltevia.mobilelite.BoxRule.shown;
import static com.beltevia.mobilelite.BoxRule.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Browsing the box: a folder, back through the history and then out, the storage tabs. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	@Rule
	public BoxRule box = new BoxRule("usb1/Holiday/beach.jpg=jpg", "usb1/notes.txt=hello", "sd/readme.txt=hi");

	@Test
	public void aFolderOpensBackReturnsThenLeavesAndATabOpensItsDrive() {
		MainActivity activity = BoxRule.main("notes.txt");
		View screen = activity.getWindow().getDecorView();
		BoxRule.click(screen, "Holiday");
		waitFor(() -> shown(screen).contains("beach.jpg"));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		waitFor(() -> shown(screen).contains("notes.txt"));
		assertTrue(shown(screen), shown(screen).contains("Holiday\n") && !shown(screen).contains("beach.jpg")
				&& !shadowOf(activity).isTaskMovedToBack());
		// The folder history is empty by now, so this Back leaves the app instead of going up a
		// level.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		BoxRule.tab(screen, activity.getString(R.string.sd_card));
		waitFor(() -> shown(screen).contains("readme.txt") && !shown(screen).contains("notes.txt"));
	}
}
