/*
 * Callback that receives a single picked URI.
 */
package com.beltevia.mobilelite.file;

import android.net.Uri;

public interface OnUriPickedListener {
    void onUriPicked(Uri uri);
}
