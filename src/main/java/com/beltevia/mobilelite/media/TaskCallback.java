/*
 * Callback interface with a single onFinished method for reporting that a task has completed.
 */
package com.beltevia.mobilelite.media;

public interface TaskCallback {
    void onFinished();
}
