/*
 * Runnable that re-selects the photo pager's page by passing its current index back to
 * setCurrentItem.
 */
package com.beltevia.mobilelite.media;

final class PagerRefreshRunnable implements Runnable {

  final PhotoActivity activity;

  PagerRefreshRunnable(PhotoActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    activity.pager.setCurrentItem(activity.pager.getCurrentItem());
  }
}
