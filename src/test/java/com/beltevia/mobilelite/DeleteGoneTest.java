/*
 * Selects a.txt, b.txt and c.txt, then deletes a.txt and b.txt straight from the box folder before
 * confirming. The confirmation's ok button must still remove c.txt from disk. The listing must
 * then refresh to show d.txt and drop c.txt.
 */
package com.beltevia.mobilelite;

import static com.beltevia.mobilelite.BoxRule.shown;
import static com.beltevia.mobilelite.BoxRule.waitFor;

import android.view.View;

import com.beltevia.mobilelite.view.MessageDialog;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Deleting a selection of which two files are already gone from the box (their DELETEs answered 404) still deletes the third. */
@RunWith(RobolectricTestRunner.class)
public class DeleteGoneTest {
	@Rule
	public BoxRule box = new BoxRule("usb1/a.txt=a", "usb1/b.txt=b", "usb1/c.txt=c", "usb1/d.txt=d");

	@Test
	public void theThirdFileIsDeletedAfterTwoThatWereGone() {
		MainActivity activity = BoxRule.main("a.txt");
		View screen = activity.getWindow().getDecorView();
		// The long press starts selection, and the clicks below pick the three files.
		BoxRule.longPress(screen, "a.txt");
		for (String name : new String[] { "a.txt", "b.txt", "c.txt" })
			BoxRule.click(screen, name);
		new File(box.folder, "usb1/a.txt").delete();
		new File(box.folder, "usb1/b.txt").delete();
		activity.findViewById(R.id.button_more).performClick();
		((MessageDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
		waitFor(() -> !new File(box.folder, "usb1/c.txt").exists());
		waitFor(() -> shown(screen).contains("d.txt") && !shown(screen).contains("c.txt"));
	}
}
