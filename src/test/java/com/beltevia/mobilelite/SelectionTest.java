/*
 * Checks selection mode in the explorer. A long press enters it, taps toggle items, the title
 * counts them, and the search, more and sort buttons follow the count. Select all takes every
 * item, and the category icon leaves the mode. After c.txt is moved to sd through its row menu, a
 * new long press must start from an empty selection.
 */
package com.beltevia.mobilelite;

import static com.beltevia.mobilelite.BoxRule.shown;
import static com.beltevia.mobilelite.BoxRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Selection mode: a long press enters it, taps toggle, the header counts, select all, the check icon leaves; a long
 * press after a row's menu moved the last file away starts from an empty selection.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectionTest {
	@Rule
	public BoxRule box = new BoxRule("usb1/a.txt=a", "usb1/b.txt=b", "usb1/c.txt=c", "sd/");

	@Test
	public void longPressTapsSelectAllAndTheCheckIcon() {
		MainActivity activity = BoxRule.main("a.txt");
		View screen = activity.getWindow().getDecorView(), tabs = activity.findViewById(R.id.tab_bar);
		TextView title = (TextView) activity.findViewById(R.id.label_title);
		BoxRule.longPress(screen, "a.txt");
		// In selection mode the tab bar holds the select and deselect tabs, in upper case.
		assertEquals("SELECT ALL\nDESELECT ALL\n", shown(tabs));
		// The long press selects nothing by itself: tapping a and b gives 2 items, not 1.
		BoxRule.click(screen, "a.txt");
		BoxRule.click(screen, "b.txt");
		assertEquals("2 items", title.getText().toString());
		// With two items selected, sort is disabled while search and more stay enabled; with one
		// item, sort is enabled again.
		assertTrue(activity.findViewById(R.id.button_search).isEnabled() && activity.findViewById(R.id.button_more).isEnabled()
				&& !activity.findViewById(R.id.button_sort).isEnabled());
		BoxRule.click(screen, "b.txt");
		assertEquals("1 item", title.getText().toString());
		assertTrue(activity.findViewById(R.id.button_sort).isEnabled());
		BoxRule.tab(screen, "Select all");
		assertEquals("3 items", title.getText().toString());
		// The category icon leaves selection: the title returns to All files and the drive tabs
		// come back.
		activity.findViewById(R.id.iv_category).performClick();
		assertEquals(activity.getString(R.string.all_files), title.getText().toString());
		assertTrue(shown(tabs), shown(tabs).startsWith(activity.getString(R.string.usb_drive).toUpperCase()));

		BoxRule.row(screen, "c.txt").findViewById(R.id.list_item_action).performClick();
		BoxRule.pickMenuItem(screen, 0);
		Dialog picker = ShadowDialog.getLatestDialog();
		BoxRule.click(picker.getWindow().getDecorView(), activity.getString(R.string.sd_card));
		picker.findViewById(R.id.button_move).performClick();
		// Waits until c.txt is on sd and gone from the list before the new long press.
		waitFor(() -> new File(box.folder, "sd/c.txt").exists() && !shown(screen).contains("c.txt\n"));
		BoxRule.longPress(screen, "a.txt");
		BoxRule.click(screen, "a.txt");
		// 1 item here means the earlier select-all of three did not carry over into the new
		// selection.
		assertEquals("1 item", title.getText().toString());
	}
}
