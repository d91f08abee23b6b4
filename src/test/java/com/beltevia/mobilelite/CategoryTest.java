/*
 * Checks the category menu that opens when the title is tapped. Its item at index 1 must list the
 * pictures of both drives together: beach.jpg from usb1 and cat.jpg from sd. The USB tab must then
 * narrow that list to usb1's picture, and notes.txt never shows because it is no picture. The
 * second test builds the activity directly, with firstUse cleared, and compares the menu's list
 * width with StorageManager.scaleForDensity(200).
 */
package com.beltevia.mobilelite;

import static com.beltevia.mobilelite.BoxRule.shown;
import static com.beltevia.mobilelite.BoxRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.beltevia.mobilelite.storage.StorageManager;
import com.beltevia.mobilelite.view.Menu;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The category menu lists the media index, filtered by the storage tabs. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
	@Rule
	public BoxRule box = new BoxRule("usb1/Holiday/beach.jpg=jpg", "usb1/notes.txt=hello", "sd/Cam/cat.jpg=jpg");

	@Test
	public void photosListThePicturesOfBothDrivesAndTheUsbTabOnlyUsbs() {
		MainActivity activity = BoxRule.main("notes.txt");
		View screen = activity.getWindow().getDecorView();
		activity.findViewById(R.id.label_title).performClick();
		BoxRule.pickMenuItem(screen, 1);
		waitFor(() -> shown(screen).contains("beach.jpg") && shown(screen).contains("cat.jpg"));
		BoxRule.tab(screen, activity.getString(R.string.usb_drive));
		// cat.jpg vanishing shows the tab filter was applied, and beach.jpg staying shows the list
		// was filtered, not emptied.
		waitFor(() -> !shown(screen).contains("cat.jpg"));
		assertTrue(shown(screen), shown(screen).contains("beach.jpg") && !shown(screen).contains("notes.txt"));
	}

	@Test
	public void theCategoryMenuTakesTheWidthItIsGiven() {
		StorageManager.getInstance().firstUse = false;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.label_title).performClick();
		// Idling runs what the click posted to the main thread, so the menu is laid out before its
		// width is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = BoxRule.find(BoxRule.find(activity.getWindow().getDecorView(), Menu.class), ListView.class);
		assertEquals(StorageManager.scaleForDensity(200), list.getWidth());
	}
}
