/*
 * Receives the picked destination folder; move is true for a move and false for a copy.
 */
package com.beltevia.mobilelite.file;

import android.net.Uri;

public interface OnFolderChosenListener {
    void onFolderChosen(Uri targetUri, boolean move);
}
