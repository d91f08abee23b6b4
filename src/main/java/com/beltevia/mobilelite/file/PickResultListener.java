/*
 * Turns a folder choice into a queued TransferJob holding every stored uri, with the chosen uri as
 * source and MOVE or COPY from the flag. The job goes to the shared FileOpener, then the owner's
 * listener, if set, is notified.
 */
package com.beltevia.mobilelite.file;

import android.net.Uri;

import java.util.List;

final class PickResultListener implements OnFolderChosenListener {

    final FileOpener owner;
    final List uris;

    PickResultListener(FileOpener owner, List uris) {
        this.owner = owner;
        this.uris = uris;
    }

    @Override
    public final void onFolderChosen(Uri targetUri, boolean sMoveMode) {
        TransferJob job = new TransferJob();
        for (Uri uri : (List<Uri>)uris) {
            job.getUris().add(uri);
        }
        job.source = targetUri;
        if (sMoveMode) {
            job.mode = TransferMode.MOVE;
        } else {
            job.mode = TransferMode.COPY;
        }
        FileOpener.getInstance().addPendingItem(job);
        if (owner.listener != null) {
            owner.listener.onFinished();
        }
    }

}
