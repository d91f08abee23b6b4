/*
 * Runs the browser-based Twitter sign-in for SNSClient's shared Twitter object. onCreate() starts
 * login(), which gets or reuses a request token with the callback URL on a worker thread and
 * passes the authorization URL to the Handler, which opens it in a browser. When the callback URI
 * arrives through onNewIntent(), TwitterCallbackTask trades its verifier for an access token. It
 * then stores the token, closes this screen and opens the compose dialog.
 */
package com.beltevia.mobilelite.sns;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.common.Setting;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterAuthActivity extends Activity {

	private String CALLBACKURL = "widrive:///";

	
	public final int MSG_FAILED_TO_LOGIN = 0x100;
	public final int MSG_CLOSE_VIEW = 0x101;
	public final int MSG_START_URL_CALLBACK = 0x102;
	
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FAILED_TO_LOGIN:
				SNSClient.client().failedToAuthenticateTwitter((String) msg.obj);
				break;
			case MSG_CLOSE_VIEW:
				finish();
				break;
			case MSG_START_URL_CALLBACK:
				String urlToBrowse=(String) msg.obj;
				Intent it=new Intent("android.intent.action.VIEW", Uri.parse(urlToBrowse));
				// No-history keeps the browser page out of the back stack once the user leaves it.
				it.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(it);
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		CALLBACKURL="mobilelite:///";
		Uri uri = intent.getData();
		// Only URIs starting with the callback prefix given to Twitter are treated as the sign-in
		// result; any other URI is ignored.
		if (uri != null && uri.toString().startsWith(CALLBACKURL)) {
			new TwitterCallbackTask(this).execute(uri);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CALLBACKURL="mobilelite:///";
		setContentView(R.layout.view_loading);
		login();
		
	}
	private Twitter getTwitter() {
		return SNSClient.client().getTwitter();
	}

	private class TwitterCallbackTask extends AsyncTask<Uri, Void, String> {
		private TwitterAuthActivity act;

		public TwitterCallbackTask(TwitterAuthActivity twitterAuthActivity) {

			act = twitterAuthActivity;
		}

		@Override
		protected String doInBackground(Uri... values) {
			Uri uri = values[0];
			String verifier = uri.getQueryParameter("oauth_verifier");
			uri.getQueryParameter("oauth_token");
			AccessToken at = null;
			try {
				Twitter twitter = act.getTwitter();

				// The verifier-only call relies on the request token this same Twitter instance
				// obtained in login(), which is why the shared instance is used.
				at = twitter.getOAuthAccessToken(verifier);
				if (at != null) {
					SNSClient.client().setAccessToken(at);
				}
				
				// Keeps the token and secret in the "Twitter" preferences file as well as in
				// SNSClient's memory.
				SharedPreferences settings = Setting.getApplication().getSharedPreferences("Twitter", 0);
				SharedPreferences.Editor edit = settings.edit();
				edit.putString("request_token", at.getToken());
				edit.putString("request_tokensecret", at.getTokenSecret());
				edit.commit();

			} catch (Exception e) {
				e.printStackTrace();
				return e.getMessage();

			}
			

			return null;
		}

		@Override
		protected void onPostExecute(String errorMessage) {

			// The screen is finished in both cases. On success the compose dialog opens on the
			// activity saved by SNSClient.tweet().
			if (errorMessage!=null) {
				act.finish();
				SNSClient.client().failedToAuthenticateTwitter(errorMessage);

				return;
			}
			act.finish();
			SNSClient.client().postToTwitter();

		}

	}
	private void login() {


		new Thread(new Runnable() {
			@Override
			public void run() {

				Twitter twitter = getTwitter();

				try {
					// A request token already held by SNSClient is reused instead of requesting a
					// new one.
					RequestToken requestToken = SNSClient.client().getRequestToken();
					if (requestToken == null) {
						requestToken = twitter.getOAuthRequestToken(CALLBACKURL);

					}
					SNSClient.client().setRequestToken(requestToken);

					String url= requestToken.getAuthenticationURL();
					Message msg=new Message();
					msg.obj=url;
					msg.what=MSG_START_URL_CALLBACK;
					handler.sendMessage(msg);

				} catch (TwitterException e) {
					
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_CLOSE_VIEW);
					Message msgFailed=new Message();
					msgFailed.obj=e.getMessage();
					msgFailed.what=MSG_FAILED_TO_LOGIN;
					// Posted 500 ms after the close message, so finish() is handled before
					// failedToAuthenticateTwitter() looks up the current activity for its alert.
					handler.sendMessageDelayed(msgFailed, 500);
				}

			}
		}).start();

	}

}
