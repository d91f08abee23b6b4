/*
 * Posts a photo to Twitter or Facebook through one shared instance from client(), which keeps the
 * OAuth tokens, the photo URI and the calling activity between calls. tweet() either sends the
 * user to TwitterAuthActivity or opens the compose dialog. The dialog's callback starts a worker
 * thread that fetches missing tokens, trims the text and uploads the image, reporting back through
 * a Handler. postPhotoToFacebook() opens FacebookActivity when needed and uploads once the active
 * session can publish.
 */
package com.beltevia.mobilelite.sns;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.common.Setting;

import java.io.File;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;
import twitter4j.media.MediaProvider;

public class SNSClient {
	private static final int MSG_AUTH_TWITTER = 0x30;
	private static final int MSG_SUCCEEDED_TO_POST_TWEET = 0x20;
	private static final int MSG_FAILED_TO_POST_TWEET = 0x10;
	private static final String TAG = "SNSClient";
	static SNSClient client=null;
	Activity activity;
	/**
	 * Built without a Looper argument, so it handles messages on the thread that created the
	 * shared instance; the worker thread routes its alerts and the sign-in restart through it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FAILED_TO_POST_TWEET:
				SNSClient.this.showAlertDialog((String) msg.obj);
				break;

			case MSG_SUCCEEDED_TO_POST_TWEET:
				SNSClient.this.showAlertDialog(Setting.getString(R.string.succeededToPostOnTwitter));
				break;
			case MSG_AUTH_TWITTER:
				SNSClient.client().authenticateTwitter();
				break;

			default:
				break;
			}
		}

	};
	/**
	 * Tokens are requested only when missing from the fields. A token still missing after that
	 * sends MSG_AUTH_TWITTER so the user signs in again, as a 401 does below. The returns reached
	 * through the normal flow clear sendingTweets so later posts are accepted.
	 */
	private Runnable twitterRunnable = new Runnable() {

		@Override
		public void run() {

			try {

				Twitter twitter = getTwitter();
				RequestToken requestToken = getRequestToken();

				if (null == requestToken) {

					// get request
					try {
						requestToken = twitter.getOAuthRequestToken();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (requestToken != null) {
						setRequestToken(requestToken);
					}

				}

				// request not valid
				 if (requestToken == null) {

					handler.sendEmptyMessage(MSG_AUTH_TWITTER);
					sendingTweets = false;
					return;

				}

				AccessToken accessToken = getAccessToken();
				if (accessToken == null) {
					try {
						accessToken = twitter.getOAuthAccessToken(requestToken);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (accessToken != null) {
						setAccessToken(accessToken);

					}

				}

				if (accessToken == null) {

					handler.sendEmptyMessage(MSG_AUTH_TWITTER);

					sendingTweets = false;
					return;

				}

				String status = twitterMessage;

				status.length();
				// Caps the text at 106 bytes in the platform default charset by dropping
				// characters from the end, starting two short of the full length, until the prefix
				// fits. For example, 120 ASCII characters become the first 106, while 40
				// three-byte characters (120 bytes) become the first 35 (105 bytes), since 36
				// would be 108.
				int maxLenght = 106;
				if (status.getBytes().length > maxLenght) {
					String tmp = null;
					for (int i = twitterMessage.length() - 2; i >= 0; i--) {
						tmp = twitterMessage.substring(0, i);

						if (tmp.getBytes().length <= maxLenght) {
							status = tmp;
							break;
						}
					}

				}

				ImageUpload upload = new ImageUploadFactory().getInstance(MediaProvider.TWITTER, twitter.getAuthorization());

				File file = new File(currentUri.getPath());

				upload.upload(file, status);
				Log.d(TAG, "");
				handler.sendEmptyMessage(MSG_SUCCEEDED_TO_POST_TWEET);

				

			} catch (TwitterException e) {
				Log.d(TAG, e.toString());
				int errorCode = e.getStatusCode();
				// A 401 restarts sign-in instead of showing an error; any other failure shows the
				// exception message.
				if (errorCode==401) {
					// unauthorized: authenticate again
					handler.sendEmptyMessage(MSG_AUTH_TWITTER);
					
				}else{
				Message msg = new Message();
				msg.what = MSG_FAILED_TO_POST_TWEET;
				msg.obj = e.getMessage();

				handler.sendMessage(msg);
				}
				
			}
			sendingTweets = false;

		}
	};
	private RequestToken requestToken;
	private AccessToken accessToken;
	private Uri currentUri;

	boolean sendingTweets = false;
	boolean sendingFacebook = false;
	private String twitterMessage;

	private Twitter twitter;

	private boolean facebookIsAuthenticated;


	public static SNSClient client() {
		if (client == null) {
			client = new SNSClient();
		}
		return client;
	}

	private SNSClient() {

		twitter = new TwitterFactory().getInstance();
		String TWITTERKEY = Setting.getString(R.string.twitter_consumerKey);
		String TWITTERSECRET = Setting.getString(R.string.twitter_consumerSecret);
		twitter.setOAuthConsumer(TWITTERKEY, TWITTERSECRET);

	}

	/**
	 * True only when an active session exists and its permission list is non-null and includes
	 * publish_actions.
	 */
	public boolean facebookIsReadyForPosting() {

		Session session = Session.getActiveSession();
		boolean ready = false;
		if (session != null) {
			ready = session.getPermissions() != null && session.getPermissions().contains("publish_actions");
		}

		return ready;
	}

	/**
	 * Both outcomes share a title; the message is a fixed success text when error is null, else
	 * the error's own message. The dialog uses the application's current activity, not the stored
	 * one.
	 */
	private void showPublishResult(String message, GraphObject result, FacebookRequestError error) {
		String title = null;
		String alertMessage = null;
		if (error == null) {
			title = Setting.getString(R.string.tip);
			result.cast(GraphObjectWithId.class).getId();
			alertMessage = Setting.getString(R.string.succeededToPostPhotoOnFacebook);
		} else {
			title = Setting.getString(R.string.tip);
			alertMessage = error.getErrorMessage();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(Setting.getApplication().getCurrentActivity());
		builder.setTitle(title).setMessage(alertMessage).setPositiveButton(Setting.getString(R.string.ok), null);
		builder.show();

	}

	/**
	 * Reads the file at currentUri, so postPhotoToFacebook() must have set it. Returns silently
	 * when decoding fails or an upload is running; otherwise sendingFacebook stays set until the
	 * callback clears it.
	 */
	public void postToFacebook() {
		Bitmap bitmap = BitmapFactory.decodeFile(currentUri.getPath());
		if (bitmap == null) {
			return;
		}
		if (sendingFacebook) {
			return;
		}
		sendingFacebook = true;
		Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), bitmap, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				sendingFacebook = false;
				showPublishResult(Setting.getString(R.string.postMessage), response.getGraphObject(), response.getError());
			}
		});

		Request.executeBatchAsync(request);

	}

	public void postPhotoToFacebook(Uri uri, Activity act) {
		if (sendingFacebook) {
			showAlertDialog(Setting.getString(R.string.postingMessage));
			return;
		}

		activity = act;
		currentUri = uri;

		Session session = Session.getActiveSession();
		// Opens FacebookActivity with the photo URI when there is no session or the authenticated
		// flag is false. The check below still posts at once if the session already has publish
		// permission.
		if (session == null || (session != null && !facebookIsAuthenticated)) {
			Intent it = new Intent();
			it.setClass(activity, FacebookActivity.class);
			it.putExtra("url", uri);
			activity.startActivity(it);
		}

		if (facebookIsReadyForPosting()) {
			postToFacebook();
		}

	}

	/**
	 * Ignored while a tweet is in flight; the text goes into a field that twitterRunnable reads,
	 * so it is set before the thread starts.
	 */
	private void updateTweetStatus(String tweet) {

		if (sendingTweets) {
			return;
		}

		sendingTweets = true;
		twitterMessage = tweet;
		new Thread(twitterRunnable).start();

		return;
	}

	public Twitter getTwitter() {
		return twitter;
	}

	/**
	 * Opens the compose dialog for the current photo, and its post callback hands the text to
	 * updateTweetStatus(). TwitterAuthActivity also calls this after a successful sign-in, using
	 * the activity saved by tweet().
	 */
	public void postToTwitter() {

		SNSPostBoardDialog.OnPostListener listener = new SNSPostBoardDialog.OnPostListener() {
			@Override
			public void onPost(String message) {
				updateTweetStatus(message);
			}

		};
		SNSPostBoardDialog dlg=new SNSPostBoardDialog(activity, listener, currentUri);
		dlg.show();
		
	
	}

	private void authenticateTwitter() {

		Intent it = new Intent();
		it.setClass(activity, TwitterAuthActivity.class);
		activity.startActivity(it);

	}
	public void tweet(Uri uri, Activity act) {
		
		if(sendingTweets){
		showAlertDialog(Setting.getString(R.string.postingMessage));
		return;	
		}
		
		
		this.activity = act;
		currentUri = uri;

		
		// Only the in-memory access token is checked; without it, TwitterAuthActivity takes over
		// and opens the compose dialog itself on success.
		AccessToken accessToken=getAccessToken();
		
		if (accessToken==null) {
			
			authenticateTwitter();
			return;
		}
		
		postToTwitter();
	
		}
	
	public void showAlertDialog(String message){
		
		// Uses the activity saved by tweet() or postPhotoToFacebook(), so one of them must have
		// run first.
		AlertDialog dlg=new AlertDialog.Builder(activity).setMessage(message).create();
		dlg.show();
		
	}
	
	public void failedToAuthenticateTwitter(String message) {
		AlertDialog dlg=new AlertDialog.Builder(Setting.getApplication().getCurrentActivity()).setMessage(message).create();
		
		dlg.show();
		
	}
	
	private interface GraphObjectWithId extends GraphObject {
		String getId();
	}
	
	public RequestToken getRequestToken() {
		return requestToken;
	}

	public void setRequestToken(RequestToken requestToken) {
		this.requestToken = requestToken;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public boolean isFacebookIsAuthenticated() {
		return facebookIsAuthenticated;
	}

	public void setFacebookIsAuthenticated(boolean facebookIsAuthenticated) {
		this.facebookIsAuthenticated = facebookIsAuthenticated;
	}
}
