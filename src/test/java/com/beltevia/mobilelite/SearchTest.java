/*
 * Runs a search from the main screen inside docs, first limited to that folder and then with the
 * All tab, and checks the results. It then deletes report-2.txt through its result menu and checks
 * that the list updates. Each result fills two lines, the name and then the type with size, and
 * the row arithmetic below depends on this.
 */
package com.beltevia.mobilelite;

import static com.beltevia.mobilelite.BoxRule.shown;
import static com.beltevia.mobilelite.BoxRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevia.mobilelite.file.SearchActivity;
import com.beltevia.mobilelite.view.MessageDialog;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Search from the main screen's search button: scopes, results and a result's menu. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Rule
	public BoxRule box = new BoxRule("usb1/docs/report.txt=one", "usb1/docs/old.txt=x", "usb1/more/report-1.txt=y",
			"sd/report-2.txt=two");

	@Test
	public void findsInThisFolderOrAllOnceAndDeletesAResult() {
		MainActivity main = BoxRule.main("docs\n");
		BoxRule.tapItem(BoxRule.find(main.getWindow().getDecorView(), GridView.class), "docs");
		waitFor(() -> shown(main.getWindow().getDecorView()).contains("old.txt\n"));
		main.findViewById(R.id.button_search).performClick();
		Activity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		View status = search.findViewById(R.id.label_status);
		ListView list = (ListView) search.findViewById(R.id.listView);
		search.findViewById(R.id.button_search).performClick();
		// A search with an empty field leaves the status label hidden.
		assertEquals("an empty query starts no search", View.GONE, status.getVisibility());

		((TextView) search.findViewById(R.id.text_input)).setText("report");
		search.findViewById(R.id.button_search).performClick();
		waitFor(() -> status.getVisibility() == View.GONE && shown(list).contains("report.txt\n"));
		// In the folder scope, only docs/report.txt matches; its content "one" gives the 3 B size.
		assertEquals("report.txt\ntxt file - 3 B\n", shown(list));

		BoxRule.tab(search.getWindow().getDecorView(), search.getString(R.string.all));
		waitFor(() -> status.getVisibility() == View.GONE && shown(list).contains("report-2.txt\n"));
		String all = shown(list);
		// Half the line count gives the number of results: report.txt, report-1.txt and
		// report-2.txt make three, and old.txt does not match.
		assertEquals(all, 3, all.split("\n").length / 2);
		assertTrue(all, all.contains("report.txt\n") && all.contains("report-1.txt\n"));

		// The row of report-2.txt is the number of complete lines before its name, halved. If it
		// is third, four lines come before it and 4 / 2 = 2. The trailing newline leaves no empty
		// part for split to count.
		int row = all.substring(0, all.indexOf("report-2.txt")).split("\n").length / 2;
		list.getChildAt(row).findViewById(R.id.list_item_action).performClick();
		// Menu item 2 asks for the delete, which the MessageDialog's OK button confirms.
		BoxRule.pickMenuItem(search.getWindow().getDecorView(), 2);
		((MessageDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
		waitFor(() -> !new File(box.folder, "sd/report-2.txt").exists());
		// The other match, docs/report.txt, is not touched by the delete.
		assertTrue(new File(box.folder, "usb1/docs/report.txt").exists());
		waitFor(() -> status.getVisibility() == View.GONE && !shown(list).contains("report-2.txt\n") && shown(list).contains("report.txt\n"));
		// The refreshed list must equal the earlier one with only report-2.txt's two lines
		// removed.
		assertEquals(all.replace("report-2.txt\ntxt file - 3 B\n", ""), shown(list));
	}
}
