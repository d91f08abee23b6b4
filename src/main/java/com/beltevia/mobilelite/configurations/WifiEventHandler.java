/*
 * Routes the probe threads' message codes to the RouterController singleton on this handler's
 * thread. Code 1000 starts the media scanner and reports a connection, 2000 reports a status
 * change, and 3000 reports a disconnection. Any other code is ignored.
 */
package com.beltevia.mobilelite.configurations;

import android.os.Handler;
import android.os.Message;

import com.beltevia.mobilelite.media.MediaCache;
import com.beltevia.mobilelite.storage.StorageManager;

final class WifiEventHandler extends Handler {
    final RouterController owner;

    WifiEventHandler(RouterController controller) {
        this.owner = controller;
    }

    public final void handleMessage(Message message) {
        switch (message.what) {
            case 2000:
                RouterController.instance.onStatusChanged();
                return;
            case 1000:
                MediaCache.getInstance().startScanner();
                RouterController.instance.onConnected();
                return;
            case 3000:
                RouterController.instance.onDisconnected();
                // After a probe pass ends, the scanner restarts only if a device account is still
                // stored.
                if (StorageManager.getInstance().getCallback() != null) {
                    MediaCache.getInstance().startScanner();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
