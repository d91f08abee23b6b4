/*
 * Shows the picture whose Uri arrives as the "url" extra and lets the user post it to Facebook
 * once a session is open. onCreate sets up the views, the login button with its publish
 * permissions and callbacks, and the post button. updatePostButtonState ties the post button's
 * visibility to the active session, and onSessionStateChange re-runs it on each session change.
 * performPublish decodes the file, sends an asynchronous upload, and onCompleted reports the
 * outcome in a toast.
 */
package com.beltevia.mobilelite.sns;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.storage.StorageManager;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.LoginButton;

/**
 * Shows the image passed in under "url" and lets the user log in to Facebook and post it.
 */
public class FacebookActivity extends ActionBarActivity {
	private Button postButton;
	private ImageView photoImage;
	Uri imageUri;
	LoginButton loginButton;

	/**
	 * True only when an active session exists and is open; an absent or closed session counts as
	 * logged out.
	 */
	static boolean isLoggedIn() {
		Session session = Session.getActiveSession();
		return session != null && session.isOpened();
	}

	// The post button is shown only while a session is open.
	static void updatePostButtonState(FacebookActivity activity) {
		activity.postButton.setVisibility(isLoggedIn() ? View.VISIBLE : View.GONE);
	}

	static void onSessionStateChange(FacebookActivity activity, Session session, SessionState state, Exception e) {
		updatePostButtonState(activity);
	}

	// Uploads the shared image.
	static void performPublish(FacebookActivity activity) {
		// Without an open session there is nothing to post with, so the click is ignored.
		if (!isLoggedIn()) {
			return;
		}
		// The uri's path is read as a local file; if it cannot be decoded, decodeFile returns null
		// and nothing is uploaded.
		Bitmap bitmap = BitmapFactory.decodeFile(activity.imageUri.getPath());
		if (bitmap == null) {
			return;
		}
		// The upload is sent in a batch that runs asynchronously, and its outcome comes back
		// through the RequestCallback.
		Request.executeBatchAsync(Request.newUploadPhotoRequest(Session.getActiveSession(), bitmap,
				new RequestCallback(activity)));
	}

	static void onCompleted(FacebookActivity activity, Response response) {
		FacebookRequestError error = response.getError();
		// Success shows the done string; a failed request shows the error's own message instead.
		String message = error == null ? StorageManager.getResourceString(R.string.done) : error.getErrorMessage();
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.setContentView(R.layout.activity_facebook);
		// The intent must carry extras holding a Uri under "url"; missing extras make getExtras()
		// return null and throw here.
		imageUri = (Uri) this.getIntent().getExtras().get("url");
		this.postButton = (Button) this.findViewById(R.id.button_post);
		this.loginButton = (LoginButton) this.findViewById(R.id.facebook_button_login);
		this.photoImage = (ImageView) this.findViewById(R.id.iv_image);
		this.photoImage.setImageURI(this.imageUri);
		this.findViewById(R.id.iv_back).setOnClickListener(new FinishClickListener(this));
		this.loginButton.setPublishPermissions(new PublishPermissions());
		this.loginButton.setSessionStatusCallback(new SessionStatusCallback(this, (byte) 0));
		this.loginButton.setUserInfoChangedCallback(new UserInfoChangedListener(this));
		this.postButton.setText(StorageManager.getResourceString(R.string.post).toUpperCase());
		this.postButton.setOnClickListener(new ShareClickListener(this));
		// Sets the starting visibility, since a session may already be open when the screen is
		// created.
		updatePostButtonState(this);
	}
}
