/*
 * Callback for a process reporting when it starts, stops or fails.
 */
package com.beltevia.mobilelite.configurations;

public interface StatusListener {
    void onError();

    void onStart();

    void onStop();
}
