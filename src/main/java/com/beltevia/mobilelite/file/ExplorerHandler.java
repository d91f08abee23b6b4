package com.beltevia.mobilelite.file;

import android.os.Handler;

/**
 * Handler bound to a file explorer view.
 */
final class ExplorerHandler extends Handler {

    final FileExplorerView explorer;

    /**
     * Uses the no-argument Handler constructor, so it is bound to the looper of the thread that
     * creates it.
     */
    ExplorerHandler(FileExplorerView explorer) {
        super();
        this.explorer = explorer;
    }

}
