/*
 * Starts MainActivity without BoxRule.main, waits until notes.txt shows, then reads the whole
 * screen in lower case. Both drive tabs must be labelled. The usb1 drive's listing must show the
 * Holiday folder and each file with its type and size: "txt file - 5 b" for the content hello and
 * "csv file - 9 b" for 1,2,3,4,5. The sd drive's readme.txt must not show.
 */
package com.beltevia.mobilelite;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The program finds the box and shows its drives, tried as a new user would. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
	@Rule
	public BoxRule box = new BoxRule("usb1/Holiday/", "usb1/notes.txt=hello", "usb1/list.csv=1,2,3,4,5", "sd/readme.txt=hi");

	@Test
	public void showsTheDrivesAsTabsAndListsTheFirstDrive() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		BoxRule.waitFor(() -> BoxRule.shown(activity.getWindow().getDecorView()).contains("notes.txt"));
		String screen = BoxRule.shown(activity.getWindow().getDecorView()).toLowerCase();
		assertTrue(screen, screen.contains(activity.getString(R.string.usb_drive).toLowerCase())
				&& screen.contains(activity.getString(R.string.sd_card).toLowerCase()));
		assertTrue(screen, screen.contains("holiday\n") && screen.contains("notes.txt\ntxt file - 5 b\n")
				&& screen.contains("list.csv\ncsv file - 9 b\n") && !screen.contains("readme.txt"));
	}
}
