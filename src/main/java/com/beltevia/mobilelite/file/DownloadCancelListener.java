package com.beltevia.mobilelite.file;

import android.content.DialogInterface;

/**
 * This class listens to cancel event on the progress dialog while
 * dowloading file from remote server
 */
final class DownloadCancelListener implements DialogInterface.OnCancelListener {
    final /* synthetic */ FileOpener manager;

    DownloadCancelListener(FileOpener manager) {
        super();
        this.manager = manager;
    }

    /**
     * Cancelling the progress dialog is passed on to the FileOpener this listener was built with.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        this.manager.cancelled = true;
    }
}
