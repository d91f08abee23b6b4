/*
 * Pairs a folder URI with the storage type passed in, which is stored in the position field.
 */
package com.beltevia.mobilelite.file;

import android.net.Uri;

public final class LocationEntry {
    public int position;
    public Uri uri;

    public LocationEntry(int type, Uri folderUri) {
        this.uri = folderUri;
        this.position = type;
    }
}
