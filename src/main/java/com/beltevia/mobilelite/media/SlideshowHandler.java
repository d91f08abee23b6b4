/*
 * Handler that moves the photo pager one page ahead on message 256 and wraps from the last page to
 * the first.
 */
package com.beltevia.mobilelite.media;

import android.os.Handler;
import android.os.Message;

final class SlideshowHandler extends Handler {

  final PhotoActivity activity;

  SlideshowHandler(PhotoActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void handleMessage(Message msg) {
    // With an empty list the message is ignored.
    if (msg.what == 256 && activity.uris.size() != 0) {

      int index = activity.pager.getCurrentItem() + 1;
      // With 5 photos on page 4, the next index 5 wraps to 0.
      if (index >= activity.uris.size()) index = 0;
      activity.pager.setCurrentItem(index);
    }
  }
}
