package com.beltevia.mobilelite;

import static com.beltevia.mobilelite.BoxRule.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Selection mode: a long press enters it, taps toggle, the header counts, select all, the check icon leaves. */
@RunWith(RobolectricTestRunner.class)
public class SelectionTest {
	@Rule
	public BoxRule box = new BoxRule("usb1/a.txt=a", "usb1/b.txt=b", "usb1/c.txt=c");

	@Test
	public void longPressTapsSelectAllAndTheCheckIcon() {
		MainActivity activity = BoxRule.main("a.txt");
		View screen = activity.getWindow().getDecorView(), tabs = activity.findViewById(R.id.tab_bar);
		TextView title = (TextView) activity.findViewById(R.id.label_title);
		BoxRule.longPress(screen, "a.txt");
		assertEquals("SELECT ALL\nDESELECT ALL\n", shown(tabs));
		BoxRule.click(screen, "a.txt");
		BoxRule.click(screen, "b.txt");
		assertEquals("2 items", title.getText().toString());
		assertTrue(activity.findViewById(R.id.button_search).isEnabled() && activity.findViewById(R.id.button_more).isEnabled()
				&& !activity.findViewById(R.id.button_sort).isEnabled());
		BoxRule.click(screen, "b.txt");
		assertEquals("1 item", title.getText().toString());
		assertTrue(activity.findViewById(R.id.button_sort).isEnabled());
		BoxRule.tab(screen, "Select all");
		assertEquals("3 items", title.getText().toString());
		activity.findViewById(R.id.iv_category).performClick();
		assertEquals(activity.getString(R.string.all_files), title.getText().toString());
		assertTrue(shown(tabs), shown(tabs).startsWith(activity.getString(R.string.usb_drive).toUpperCase()));
	}
}
