/*
 * Copies the 10-byte big.txt to a phone storage registered with no free space. It checks that the
 * alert says there is not enough space and that no file was written to the phone.
 */
package com.beltevia.mobilelite;

import static com.beltevia.mobilelite.BoxRule.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Copying a file from the box to a phone without room for it says so and leaves no file. */
@RunWith(RobolectricTestRunner.class)
public class NoSpaceTest {
	@Rule
	public BoxRule box = new BoxRule("usb1/big.txt=0123456789");

	@Test
	public void aDownloadLargerThanTheFreeSpaceShowsTheAlert() {
		File phone = Environment.getExternalStorageDirectory();
		// 100 blocks in total with none free or available, so even a 10-byte file cannot fit.
		ShadowStatFs.registerStats(phone, 100, 0, 0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity activity = BoxRule.main("big.txt");
		View screen = activity.getWindow().getDecorView();
		BoxRule.row(screen, "big.txt").findViewById(R.id.list_item_action).performClick();
		// Menu item 0 opens the destination picker, used here with Copy rather than Move.
		BoxRule.pickMenuItem(screen, 0);
		Dialog picker = ShadowDialog.getLatestDialog();
		BoxRule.click(picker.getWindow().getDecorView(), activity.getString(R.string.offline));
		picker.findViewById(R.id.button_copy).performClick();
		// The alert appears only after the copy is tried, so the test waits for it before reading
		// it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		String text = BoxRule.shown(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
		// Both conditions go in one assertion, with the shown alert text as its failure message.
		assertTrue(text, text.contains(activity.getString(R.string.disk_has_not_enough_space)) && !new File(phone, "big.txt").exists());
	}
}
