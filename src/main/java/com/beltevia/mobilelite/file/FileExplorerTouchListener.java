/*
 * Touch hook that asks the explorer to bring the FAB back after a delay each time a finger lifts,
 * without consuming the touch.
 */
package com.beltevia.mobilelite.file;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

final class FileExplorerTouchListener implements OnTouchListener {
    final FileExplorerView explorer;

    FileExplorerTouchListener(FileExplorerView e) {
        explorer = e;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Action 1 is MotionEvent.ACTION_UP.
        if (event.getAction() == 1) {
            explorer.showFabDelayed();
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
