/*
 * Each time the dialog is dismissed, hands the list captured at construction to a new
 * DeleteFilesTask as the single element of a List array.
 */
package com.beltevia.mobilelite.file;

import android.content.DialogInterface;

import java.util.List;

final class DismissTaskListener implements DialogInterface.OnDismissListener {
    final List items;
    final /* synthetic */ FileOpener manager;

    DismissTaskListener(FileOpener manager, List items) {
        super();
        this.manager = manager;
        this.items = items;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        new DeleteFilesTask(this.manager, (byte) 0).execute(new List[]{this.items});
    }
}
