/*
 * A screen that shows the image passed under the "url" extra and lets the user sign in to Twitter
 * and post that image. The visible loginButton drives both login and logout, and for login it
 * clicks the hidden TwitterLoginButton. That button's TwitterSessionCallback re-enables
 * loginButton on success or failure, and on success it also updates the screen and opens the
 * composer. Activity results are handed to the hidden button, and updateLoginState shows the post
 * button only while a session exists.
 */
package com.beltevia.mobilelite.sns;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.storage.StorageManager;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

public class TwitterActivity extends ActionBarActivity {
	private Button postButton;
	private ImageView photoImage;
	/**
	 * Image to share; it is read from the intent in onCreate and given to the composer by
	 * postImage.
	 */
	Uri imageUri;
	Button loginButton;
	TwitterLoginButton twitterLoginButton;

	/**
	 * When logged in, shows LOGOUT and the post button; otherwise shows LOGIN and removes the post
	 * button from the layout. The string is uppercased after lookup.
	 */
	void updateLoginState(boolean loggedIn) {
		if (loggedIn) {
			loginButton.setText(StorageManager
					.getResourceString(R.string.logout).toUpperCase());
			loginButton.setVisibility(View.VISIBLE);
			postButton.setVisibility(View.VISIBLE);
		} else {
			loginButton.setText(StorageManager
					.getResourceString(R.string.login).toUpperCase());
			loginButton.setVisibility(View.VISIBLE);
			postButton.setVisibility(View.GONE);
		}
	}

	static boolean isLoggedIn() {
		return com.twitter.sdk.android.a_2.e().a() != null;
	}

	// Opens the tweet composer with the shared image.
	static void postImage(TwitterActivity activity) {
		new com.twitter.sdk.android.a.b(activity)
				.a(StorageManager
						.getResourceString(R.string.share_photo_on_twitter))
				.a(activity.imageUri).a();
	}

	// Logs out when a session exists, otherwise starts the login flow.
	static void toggleLogin(TwitterActivity activity) {
		if (isLoggedIn()) {
			com.twitter.sdk.android.a_2.b();
			activity.updateLoginState(false);
		} else {
			// The button stays disabled until TwitterSessionCallback reports success or failure,
			// so a second tap cannot start another login.
			activity.loginButton.setEnabled(false);
			activity.twitterLoginButton.performClick();
		}
	}

	@Override
	protected void onActivityResult(int i, int j, Intent intent) {
		super.onActivityResult(i, j, intent);
		twitterLoginButton.a(i, j, intent);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.setContentView(R.layout.activity_twitter);
		// The launching intent must carry a Uri extra under "url".
		imageUri = (Uri) this.getIntent().getExtras().get("url");
		this.postButton = (Button) this.findViewById(R.id.button_post);
		this.loginButton = (Button) this.findViewById(R.id.button_login);
		this.twitterLoginButton = (TwitterLoginButton) this
				.findViewById(R.id.twitter_button_login);
		this.photoImage = (ImageView) this.findViewById(R.id.iv_image);
		this.photoImage.setImageURI(this.imageUri);
		this.findViewById(R.id.iv_back).setOnClickListener(
				new TwitterFinishClickListener(this));
		this.twitterLoginButton
				.a(new TwitterSessionCallback(this));
		this.postButton.setText(StorageManager.getResourceString(
				R.string.post).toUpperCase());
		this.postButton.setOnClickListener(new TwitterShareClickListener(this));
		this.loginButton.setOnClickListener(new TwitterLoginClickListener(this));
		a.a.a.a.b.a(this, new com.twitter.sdk.android.a.a_2());
		// This runs last because it needs postButton and loginButton to be found first.
		updateLoginState(isLoggedIn());
	}
}
