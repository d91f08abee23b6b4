/*
 * Opens the photo viewer at the second of three pictures spread over usb1 and sd, swipes to the
 * third, then deletes it and checks the title and the files. The names come from the Photos grid's
 * own order. Each expected title is the first character of a name followed by (position/count), so
 * the test assumes no sort order.
 */
package com.beltevia.mobilelite;

import static com.beltevia.mobilelite.BoxRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.beltevia.mobilelite.media.PhotoActivity;
import com.beltevia.mobilelite.view.MessageDialog;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The photo viewer: opened at the tapped picture, a swipe turns the page, the trash button deletes on the box. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewerTest {
	@Rule
	public BoxRule box = new BoxRule("usb1/Trips/2019/", "sd/Cam/");

	@Test
	public void opensAtTheTappedPictureSwipesAndDeletes() throws Exception {
		String[] pictures = { "usb1/Trips/a.jpg", "usb1/Trips/2019/b.png", "sd/Cam/c.jpg" };
		MainActivity main = box.photos(pictures);
		GridView grid = BoxRule.find(main.getWindow().getDecorView(), GridView.class);
		// The picture names in the order the Photos grid lists them, one per entry.
		String[] names = MediaIndexTest.pictures(grid).split("\n");
		BoxRule.tapItem(grid, names[1]);
		PhotoActivity viewer = Robolectric.buildActivity(PhotoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		TextView title = (TextView) viewer.findViewById(R.id.label_title);
		assertEquals(names[1].substring(0, 1) + "(2/3)", title.getText().toString());

		View pager = viewer.findViewById(9527);
		long t = SystemClock.uptimeMillis();
		// A right-to-left drag at mid height: down at 0.9 of the width, then eight moves 10 ms
		// apart, each 0.1 of the width further left, then up at t + 100. At i = 8 the x is 0.9 −
		// 0.8 = 0.1 of the width, the same as the up event.
		int w = pager.getWidth(), y = pager.getHeight() / 2;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 8; i++)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.1f), y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
		waitFor(() -> title.getText().toString().equals(names[2].substring(0, 1) + "(3/3)"));

		viewer.findViewById(R.id.button_trash).performClick();
		((MessageDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
		// After the third picture is deleted, the viewer shows the second one as 2 of 2.
		waitFor(() -> title.getText().toString().equals(names[1].substring(0, 1) + "(2/2)"));
		// Only the path ending in /name of the deleted picture is gone from the box; the other two
		// files still exist.
		for (String p : pictures)
			assertEquals(p, !p.endsWith("/" + names[2]), new File(box.folder, p).exists());
	}
}
