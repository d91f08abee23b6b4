/*
 * Hands each Facebook session status change, with its session, state and any exception, to
 * FacebookActivity.onSessionStateChange for the bound activity.
 */
package com.beltevia.mobilelite.sns;

import com.facebook.Session;
import com.facebook.SessionState;

final class SessionStatusCallback implements Session.StatusCallback {
	final FacebookActivity activity;

	private SessionStatusCallback(FacebookActivity activity) {
		super();
		this.activity = activity;
		return;
	}

	/**
	 * The byte argument is ignored; this constructor only gives package code a way to reach the
	 * private one.
	 */
	SessionStatusCallback(FacebookActivity activity, byte unused) {
		this(activity);
	}

	@Override
	public final void call(Session session, SessionState state, Exception e) {
		FacebookActivity.onSessionStateChange(this.activity, session, state, e);
		return;
	}
}
