/*
 * Shares photo.jpg through the item menu's entry 1 and the Facebook button. It takes the intent
 * MainActivity starts and builds FacebookActivity from it. The post button must be gone before
 * login, visible after the login button, show a done toast when pressed, and be gone again after
 * the same button logs out. box.picture writes the photo instead of a text spec, and the native
 * graphics mode runs real Android graphics code for the image.
 */
package com.beltevia.mobilelite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.beltevia.mobilelite.sns.FacebookActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Share → Facebook on a picture: the post button shows only while logged in, and posting reports done. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacebookTest {
	@Rule
	public BoxRule box = new BoxRule("usb1/");

	@Test
	public void logInThenPostReportsDoneAndLogOutHidesPost() throws Exception {
		box.picture("usb1/photo.jpg");
		MainActivity activity = BoxRule.main("photo.jpg");
		BoxRule.itemMenu(activity.getWindow().getDecorView(), "photo.jpg", 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_facebook).performClick();
		BoxRule.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		FacebookActivity screen = Robolectric.buildActivity(FacebookActivity.class, intent).setup().get();
		View post = screen.findViewById(R.id.button_post);
		assertEquals(View.GONE, post.getVisibility());
		screen.findViewById(R.id.facebook_button_login).performClick();
		assertEquals(View.VISIBLE, post.getVisibility());
		post.performClick();
		// Idling the main looper runs what posting handed back to the main thread, so the toast
		// exists before its text is read.
		ShadowLooper.idleMainLooper();
		assertEquals(screen.getString(R.string.done), ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.facebook_button_login).performClick();
		assertEquals(View.GONE, post.getVisibility());
	}
}
