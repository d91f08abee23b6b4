/*
 * Pager adapter that builds one PhotoView fragment for each URI in the activity's list and queues
 * any image with no cached file for download. Each page it builds is recorded under a tag made
 * from its position, so the activity can find the fragment later.
 */
package com.beltevia.mobilelite.media;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.beltevia.mobilelite.photo.PhotoView;
import com.beltevia.mobilelite.storage.StorageManager;

import java.io.File;
import java.util.Hashtable;

final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

  final PhotoActivity activity;
  /** The page made last for each tag, so PhotoActivity can reload the photo on screen. */
  final Hashtable<String, PhotoView> pages = new Hashtable<String, PhotoView>();

  public PhotoPagerAdapter(PhotoActivity activity, FragmentManager fm) {
    super(fm);
    this.activity = activity;
  }

  /**
   * The tag depends on the position alone, so a page rebuilt at the same position replaces the
   * older entry in pages.
   */
  public final static String tagForPosition(int position) {
    return "ImagePagerAdapter.Item." + position;
  }

  @Override
  public final int getCount() {
    // The count follows activity.uris, so the adapter must be notified whenever that list changes.
    return activity.uris.size();
  }

  @Override
  public final Fragment getItem(int position) {
    PhotoView fragment = new PhotoView();
    fragment.imageUri = activity.uris.get(position);

    fragment.setPageIndex(position);
    String uri = StorageManager.getInstance().getCachePath(fragment.imageUri);
    File file = new File(uri);
    // Queue the image for download when it is not cached yet
    if (!file.exists()) {
      MediaCache.getInstance().enqueueUri(fragment.imageUri);
    }

    String tag = tagForPosition(position);
    pages.put(tag, fragment);
    return fragment;
  }

  @Override
  public final int getItemPosition(Object object) {
    // POSITION_NONE makes the pager treat every page as changed after notifyDataSetChanged, so it
    // drops them and rebuilds them through getItem.
    return POSITION_NONE;
  }
}
