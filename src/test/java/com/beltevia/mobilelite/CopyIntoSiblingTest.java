package com.beltevia.mobilelite;

import static com.beltevia.mobilelite.BoxRule.waitFor;

import android.view.View;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Copying a file into a folder beside it whose name starts with the file's name (CopyTest's job; a class of its own, as the app runs once per JVM). */
@RunWith(RobolectricTestRunner.class)
public class CopyIntoSiblingTest {
	@Rule
	public BoxRule box = new BoxRule("usb1/a.txt=hello", "usb1/a.txt old/");

	@Test
	public void theFileIsCopiedIntoTheFolder() {
		MainActivity activity = BoxRule.main("a.txt old");
		View screen = activity.getWindow().getDecorView();
		BoxRule.row(screen, "a.txt").findViewById(R.id.list_item_action).performClick();
		BoxRule.pickMenuItem(screen, 0);
		View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		BoxRule.click(picker, activity.getString(R.string.usb_drive));
		waitFor(() -> BoxRule.shown(picker).contains("a.txt old"));
		BoxRule.click(picker, "a.txt old");
		picker.findViewById(R.id.button_copy).performClick();
		waitFor(() -> new File(box.folder, "usb1/a.txt old/a.txt").length() == 5);
	}
}
