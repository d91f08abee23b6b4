/*
 * Stand-in for the Facebook SDK 3.x session states (com.facebook.SessionState): a plain stand-in.
 */
package com.facebook;

public enum SessionState {
    OPENED,
    CLOSED
}
