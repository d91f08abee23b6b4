/*
 * Opens the info screen for usb1/a.txt through the item menu's entry 3, building it from the
 * intent MainActivity started for a result. The screen must show the name, the size 5 B, the type,
 * the drive, and the path /a.txt, which is relative to the drive root. Tapping the name row and
 * entering b.txt through BoxRule.type must rename the file on disk.
 */
package com.beltevia.mobilelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.beltevia.mobilelite.file.FileInfoActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The item menu's Info opens the file info screen; tapping the name renames the file on the box. */
@RunWith(RobolectricTestRunner.class)
public class FileInfoTest {
	@Rule
	public BoxRule box = new BoxRule("usb1/a.txt=hello");

	@Test
	public void infoScreenShowsTheFileAndRenamesItOnTheBox() {
		MainActivity activity = BoxRule.main("a.txt");
		BoxRule.itemMenu(activity.getWindow().getDecorView(), "a.txt", 3);
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		FileInfoActivity info = Robolectric.buildActivity(FileInfoActivity.class, intent).setup().get();
		View screen = info.getWindow().getDecorView();
		BoxRule.waitFor(() -> BoxRule.shown(screen).contains("a.txt\n"));
		assertTrue(BoxRule.shown(screen), BoxRule.shown(screen).contains("a.txt\nSize\n5 B\nType\ntxt file\n")
				&& BoxRule.shown(screen).contains("USB Drive\nPath\n/a.txt\n"));
		info.findViewById(R.id.ll_name).performClick();
		BoxRule.type("b.txt");
		BoxRule.waitFor(() -> BoxRule.shown(screen).contains("b.txt\n"));
		// A listing of exactly [b.txt] shows the file was renamed, with no copy left under the old
		// name.
		assertEquals("[b.txt]", Arrays.toString(new File(box.folder, "usb1").list()));
	}
}
