/*
 * Opens the Photos listing over three pictures on two drives and starts the slideshow from the
 * floating button. It then follows the viewer's title from the first picture to the second and
 * checks that the screen-on wake lock is released once the viewer is closed and destroyed.
 */
package com.beltevia.mobilelite;

import static com.beltevia.mobilelite.BoxRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.PowerManager;
import android.widget.GridView;
import android.widget.TextView;

import com.beltevia.mobilelite.media.PhotoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The Photos category's play button starts the slideshow: the page turns every 5 s; closing the screen lets it sleep. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideshowTest {
	@Rule
	public BoxRule box = new BoxRule("usb1/Trips/2019/", "sd/Cam/");

	@Test
	public void turnsThePageAfterFiveSeconds() throws Exception {
		MainActivity main = box.photos("usb1/Trips/a.jpg", "usb1/Trips/2019/b.png", "sd/Cam/c.jpg");
		GridView grid = BoxRule.find(main.getWindow().getDecorView(), GridView.class);
		// The grid's text, one picture per line, gives the expected order; the title shows only
		// the first character of each name, then the position, for example "a(1/3)".
		String[] names = MediaIndexTest.pictures(grid).split("\n");
		BoxRule.fab(main); // its add button is the play button here
		// The clock starts before the viewer is built, so the measured gap covers the whole time
		// the first page is shown.
		long start = System.currentTimeMillis();
		ActivityController<PhotoActivity> controller = Robolectric.buildActivity(PhotoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		PhotoActivity viewer = controller.get();
		TextView title = (TextView) viewer.findViewById(R.id.label_title);
		assertEquals(names[0].substring(0, 1) + "(1/3)", title.getText().toString());
		waitFor(() -> title.getText().toString().equals(names[1].substring(0, 1) + "(2/3)"));
		// At least 5000 ms must pass before the second title appears, so the page did not turn
		// early.
		assertTrue(System.currentTimeMillis() - start >= 5000);

		// closing the screen during the slideshow lets the screen sleep
		PowerManager.WakeLock screenOn = ReflectionHelpers.getField(viewer, "wakeLock");
		assertTrue(screenOn.isHeld());
		viewer.findViewById(R.id.button_back).performClick();
		// The lock is checked only after destroy, so releasing it anywhere from the back tap
		// through destroy passes.
		controller.pause().stop().destroy();
		assertFalse(screenOn.isHeld());
	}
}
