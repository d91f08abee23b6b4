/*
 * Repeats FileInfoTest's info and rename steps inside the folder "Q #2", on the file "50%.txt".
 * These names carry characters with special meaning in a URL: '#' starts a fragment and '%' starts
 * an escape. The info screen must show the file's size as 5 B. The rename must leave b.txt as the
 * folder's only entry.
 */
package com.beltevia.mobilelite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.beltevia.mobilelite.file.FileInfoActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Info and rename, as in FileInfoTest, for a file with a "%" in its name in a folder with a "#" in its name. */
@RunWith(RobolectricTestRunner.class)
public class FileInfoSpecialCharactersTest {
	@Rule
	public BoxRule box = new BoxRule("usb1/Q #2/50%.txt=hello");

	@Test
	public void aFileWithPercentInAFolderWithHashShowsAndRenames() {
		MainActivity activity = BoxRule.main("Q #2");
		BoxRule.click(activity.getWindow().getDecorView(), "Q #2");
		BoxRule.waitFor(() -> BoxRule.shown(activity.getWindow().getDecorView()).contains("50%.txt"));
		BoxRule.itemMenu(activity.getWindow().getDecorView(), "50%.txt", 3);
		FileInfoActivity info = Robolectric.buildActivity(FileInfoActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
		View screen = info.getWindow().getDecorView();
		BoxRule.waitFor(() -> BoxRule.shown(screen).contains("50%.txt\nSize\n5 B\n"));
		info.findViewById(R.id.ll_name).performClick();
		BoxRule.type("b.txt");
		BoxRule.waitFor(() -> BoxRule.shown(screen).contains("b.txt\n"));
		// Listing the folder proves the old name is gone, not only that the new one appeared.
		assertEquals("[b.txt]", Arrays.toString(new File(box.folder, "usb1/Q #2").list()));
	}
}
