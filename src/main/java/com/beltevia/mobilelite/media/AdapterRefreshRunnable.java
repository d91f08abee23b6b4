/*
 * Runnable that tells the photo pager's adapter its data has changed, then drops the pager's
 * drawing cache.
 */
package com.beltevia.mobilelite.media;

final class AdapterRefreshRunnable implements Runnable {

  final PhotoActivity activity;

  AdapterRefreshRunnable(PhotoActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    activity.pagerAdapter.notifyDataSetChanged();
    activity.pager.destroyDrawingCache();
  }
}
