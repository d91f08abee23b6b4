/*
 * Timer task that posts message 256 to the activity's handler, so the page change runs on the
 * handler's thread and not the timer's.
 */
package com.beltevia.mobilelite.media;

import java.util.TimerTask;

final class SlideshowTimerTask extends TimerTask {

  final PhotoActivity activity;

  SlideshowTimerTask(PhotoActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    activity.handler.sendEmptyMessage(256);
  }

}
