/*
 * Stand-in for the Facebook SDK 3.x login button (com.facebook.widget.LoginButton): a plain stand-in, called
 * members only. It reaches no network: a click opens a session at once (or closes the open one) and reports
 * the new state and the logged-in user to the callbacks.
 */
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.List;

public class LoginButton extends Button {
    private Session.StatusCallback sessionStatusCallback;
    private UserInfoChangedCallback userInfoChangedCallback;
    private List<String> publishPermissions;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle();
            }
        });
        showState();
    }

    public void setSessionStatusCallback(Session.StatusCallback callback) {
        sessionStatusCallback = callback;
    }

    public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
        userInfoChangedCallback = callback;
    }

    /** The permissions asked for at login. */
    public void setPublishPermissions(List<String> permissions) {
        publishPermissions = permissions;
    }

    private void toggle() {
        Session session = Session.getActiveSession();
        GraphUser user = null;
        if (session != null && session.isOpened()) {
            session.close();
        } else {
            session = new Session(publishPermissions);
            Session.setActiveSession(session);
            user = new GraphUser() {
            };
        }
        showState();
        if (sessionStatusCallback != null) {
            sessionStatusCallback.call(session, session.isOpened() ? SessionState.OPENED : SessionState.CLOSED, null);
        }
        if (userInfoChangedCallback != null) {
            userInfoChangedCallback.onUserInfoFetched(user);
        }
    }

    private void showState() {
        Session session = Session.getActiveSession();
        setText(session != null && session.isOpened() ? "Log out" : "Log in");
    }

    public interface UserInfoChangedCallback {
        void onUserInfoFetched(GraphUser user);
    }
}
