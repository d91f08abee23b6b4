/*
 * Routes a share type picked by the user back to the file opener: it opens the stored URI in the
 * stored activity with that type, then tells the opener's listener it has finished.
 */
package com.beltevia.mobilelite.file;

import android.app.Activity;
import android.net.Uri;

final class ChoiceListener implements ShareOptionListener {
    final /* synthetic */ FileOpener manager;
    final /* synthetic */ Activity activity;
    final /* synthetic */ Uri uri;

    ChoiceListener(FileOpener manager, Uri uri, Activity activity) {
        super();
        this.manager = manager;
        this.uri = uri;
        this.activity = activity;
    }

    @Override
    public final void onShareTypeSelected(int type) {
        this.manager.openFile(this.uri, this.activity, type);
        // The finish call is skipped when no listener is set.
        if (this.manager.listener != null) {
            this.manager.listener.onFinished();
        }
    }
}
