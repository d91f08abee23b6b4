/*
 * Lets a listener be told of a new URI through onUriChanged.
 */
package com.beltevia.mobilelite.media;

import android.net.Uri;

public interface UriCallback {
  public void onUriChanged(Uri uri);
}
