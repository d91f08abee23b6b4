/*
 * Opens the Share dialog on a picture, where Tweet must be shown, and follows it into
 * TwitterActivity. Post stays hidden until login. After login, posting must hand the composer an
 * image whose bytes equal the source file's. A second login tap logs out and hides post again.
 */
package com.beltevia.mobilelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.beltevia.mobilelite.sns.TwitterActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Share → Tweet on a picture: the tweet screen logs in through the Twitter kit and posts the picture with its composer; logging out hides post. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TweetTest {
	@Rule
	public BoxRule box = new BoxRule("usb1/");

	@Test
	public void logInThenPostHandsThePictureToTheComposerAndLogOutHidesPost() throws Exception {
		File photo = box.picture("usb1/photo.jpg");
		MainActivity activity = BoxRule.main("photo.jpg");
		BoxRule.itemMenu(activity.getWindow().getDecorView(), "photo.jpg", 1);
		// Unlike the text file in ShareTest, a jpg must offer Tweet.
		View tweet = ShadowDialog.getLatestDialog().findViewById(R.id.button_tweet);
		assertTrue(tweet.isShown());
		tweet.performClick();
		BoxRule.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		TwitterActivity screen = Robolectric.buildActivity(TwitterActivity.class, intent).setup().get();
		View post = screen.findViewById(R.id.button_post);
		Button login = (Button) screen.findViewById(R.id.button_login);
		assertEquals(View.GONE, post.getVisibility());
		login.performClick();
		// Label and visibility are joined so that one assertion reports both; the button's text is
		// expected in upper case.
		assertEquals(screen.getString(R.string.logout).toUpperCase() + " " + View.VISIBLE, login.getText() + " " + post.getVisibility());
		// Clearing lastPosted first means the value read after the click can only come from this
		// post.
		com.twitter.sdk.android.a.b.lastPosted = null;
		post.performClick();
		Uri picture = com.twitter.sdk.android.a.b.lastPosted.image;
		// Bytes are compared, not paths, since the composer receives a local copy of the picture.
		assertTrue(Arrays.equals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(picture.getPath()).toPath())));
		login.performClick();
		assertEquals(screen.getString(R.string.login).toUpperCase() + " " + View.GONE, login.getText() + " " + post.getVisibility());
	}
}
