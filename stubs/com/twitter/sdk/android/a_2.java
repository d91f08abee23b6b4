/*
 * Stand-in for the Twitter kit's static facade (obfuscated com.twitter.sdk.android.a, named a_2 beside the
 * package of that name): a plain stand-in, called members only. It keeps the signed-in session in memory.
 */
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.ac;

public final class a_2 {
    private static final Sessions sessions = new Sessions();

    private a_2() {
    }

    /** The session manager. */
    public static Sessions e() {
        return sessions;
    }

    /** Logs out: drops the active session. */
    public static void b() {
        sessions.a(null);
    }

    public static final class Sessions {
        private ac active;

        /** The active session, or null when nobody is logged in. */
        public ac a() {
            return active;
        }

        public void a(ac session) {
            active = session;
        }
    }
}
