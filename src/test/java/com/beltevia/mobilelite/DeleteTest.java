/*
 * Starts selection with a long press on a.txt, clicks a.txt and b.txt, and presses button_more,
 * which opens a MessageDialog asking to confirm. Nothing may be deleted before ok is pressed.
 * After ok, a.txt and b.txt must be gone from the box folder and from the listing, while c.txt
 * stays in both.
 */
package com.beltevia.mobilelite;

import static com.beltevia.mobilelite.BoxRule.shown;
import static com.beltevia.mobilelite.BoxRule.waitFor;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.beltevia.mobilelite.view.MessageDialog;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Deleting the selection asks first, then removes the files from the box and the listing. */
@RunWith(RobolectricTestRunner.class)
public class DeleteTest {
	@Rule
	public BoxRule box = new BoxRule("usb1/a.txt=a", "usb1/b.txt=b", "usb1/c.txt=c");

	@Test
	public void twoSelectedFilesAreDeletedFromTheBoxAfterConfirming() {
		MainActivity activity = BoxRule.main("a.txt");
		View screen = activity.getWindow().getDecorView();
		BoxRule.longPress(screen, "a.txt");
		BoxRule.click(screen, "a.txt");
		BoxRule.click(screen, "b.txt");
		activity.findViewById(R.id.button_more).performClick();
		MessageDialog confirm = (MessageDialog) ShadowDialog.getLatestDialog();
		// Checked before ok is pressed, so a delete that started on button_more alone fails this
		// assertion.
		assertTrue(new File(box.folder, "usb1/a.txt").exists());
		confirm.okButton.performClick();
		waitFor(() -> !new File(box.folder, "usb1/a.txt").exists() && !new File(box.folder, "usb1/b.txt").exists());
		waitFor(() -> shown(screen).contains("c.txt") && !shown(screen).contains("a.txt") && !shown(screen).contains("b.txt"));
		assertTrue(new File(box.folder, "usb1/c.txt").exists());
	}
}
