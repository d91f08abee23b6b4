/*
 * Holds one transfer's state, mode, source, byte counts, progress and list of URIs. getUris
 * returns the field itself, so callers add to it directly.
 */
package com.beltevia.mobilelite.file;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class TransferJob {
    public long copiedBytes;
    public int state = TransferState.DEFAULT;
    public double progress;
    public int mode = TransferMode.DEFAULT;
    public Uri source;
    public long totalBytes;
    private List<Uri> uris = new ArrayList<>();

    public final List<Uri> getUris() {
        return this.uris;
    }
}
