/*
 * Stand-in for the Facebook SDK 3.x login session (com.facebook.Session): a plain stand-in, called members
 * only. It reaches no network; the login button opens and closes it in memory.
 */
package com.facebook;

import java.util.List;

public class Session {
    private static Session activeSession;

    private final List<String> permissions;
    private SessionState state;

    public Session(List<String> permissions) {
        this.permissions = permissions;
        this.state = SessionState.OPENED;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /** The permissions the session was opened with. */
    public final List<String> getPermissions() {
        return permissions;
    }

    public final boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public final void close() {
        state = SessionState.CLOSED;
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }
}
