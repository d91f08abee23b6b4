/*
 * Passes a completed Facebook Request's Response, together with the activity it was built for, to
 * FacebookActivity.onCompleted, adding no logic of its own.
 */
package com.beltevia.mobilelite.sns;

import com.facebook.Request;
import com.facebook.Response;

final class RequestCallback implements Request.Callback {
	final FacebookActivity activity;

	RequestCallback(FacebookActivity activity) {
		super();
		this.activity = activity;
		return;
	}

	@Override
	public final void onCompleted(Response response) {
		FacebookActivity.onCompleted(this.activity, response);
		return;
	}
}
