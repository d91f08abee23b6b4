/*
 * Uses the more menu three ways on a folder with one file. Its second entry switches the grid to
 * several columns and back to one. Its first entry reloads the listing after a file is written
 * straight into the box's folder. Its third entry starts SettingActivity.
 */
package com.beltevia.mobilelite;

import static com.beltevia.mobilelite.BoxRule.shown;
import static com.beltevia.mobilelite.BoxRule.waitFor;
import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;

import com.beltevia.mobilelite.configurations.SettingActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The more menu: grid/list, refresh, settings. */
@RunWith(RobolectricTestRunner.class)
public class ViewMenuTest {
	@Rule
	public BoxRule box = new BoxRule("usb1/notes.txt=hello");

	@Test
	public void gridAndListSwitchRefreshReloadsAndSettingsOpen() throws Exception {
		MainActivity activity = BoxRule.main("notes.txt");
		View screen = activity.getWindow().getDecorView(), more = activity.findViewById(R.id.button_more);
		GridView grid = BoxRule.find(screen, GridView.class);
		more.performClick();
		BoxRule.pickMenuItem(screen, 1);
		// The column count is polled because the grid takes its new column count after the menu
		// pick returns.
		waitFor(() -> grid.getNumColumns() > 1);
		more.performClick();
		BoxRule.pickMenuItem(screen, 1);
		assertEquals(1, grid.getNumColumns());
		// The file is written on disk without going through the app, so only a reload can make it
		// show.
		Files.write(new File(box.folder, "usb1/new.txt").toPath(), "new".getBytes());
		more.performClick();
		BoxRule.pickMenuItem(screen, 0);
		waitFor(() -> shown(screen).contains("new.txt"));
		more.performClick();
		// Index 2 is the settings entry; the check reads the class of the next started activity.
		BoxRule.pickMenuItem(screen, 2);
		assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
