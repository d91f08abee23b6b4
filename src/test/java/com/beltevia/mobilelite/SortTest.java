/*
 * Opens a folder holding text files of 10, 1 and 5 bytes and one subfolder, picks the sort menu's
 * second entry, and expects the files by falling size with the folder listed after them.
 */
package com.beltevia.mobilelite;

import static com.beltevia.mobilelite.BoxRule.shown;
import static com.beltevia.mobilelite.BoxRule.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sort menu reorders the listing. */
@RunWith(RobolectricTestRunner.class)
public class SortTest {
	@Rule
	public BoxRule box = new BoxRule("usb1/Holiday/", "usb1/big.txt=0123456789", "usb1/small.txt=1", "usb1/mid.txt=12345");

	@Test
	public void sortBySizePutsTheLargestFileFirst() {
		MainActivity activity = BoxRule.main("big.txt");
		View screen = activity.getWindow().getDecorView();
		activity.findViewById(R.id.button_sort).performClick();
		BoxRule.pickMenuItem(screen, 1);
		// The regex drops each newline plus the following line that holds " - ", the detail line
		// under each name, so only the names stay.
		String names = shown(BoxRule.find(screen, GridView.class)).replaceAll("\n[^\n]* - [^\n]*", "");
		assertEquals("big.txt\nmid.txt\nsmall.txt\nHoliday\n", names);
	}
}
