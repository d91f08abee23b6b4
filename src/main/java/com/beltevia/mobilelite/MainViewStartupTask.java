/*
 * Startup runnable that loads devices and, on first use while the view is active, fills SetupState
 * with the callback account's username as SSID and the stored password. It then starts
 * Setup1Activity with request code 256, which MainActivity.onActivityResult checks.
 */
package com.beltevia.mobilelite;

import android.content.Intent;

import com.beltevia.mobilelite.configurations.Setup1Activity;
import com.beltevia.mobilelite.configurations.SetupState;
import com.beltevia.mobilelite.storage.StorageManager;

final class MainViewStartupTask implements Runnable {
    final MainView view;

    MainViewStartupTask(MainView parent) {
        view = parent;
    }

    @Override
    public final void run() {
        view.loadDevices();

        if (StorageManager.getInstance().firstUse && view.active) {
            // Any exception, such as from a null callback account, is printed and setup is
            // skipped.
            try {
                SetupState.ssid = StorageManager.getInstance().getCallback().getUsername();
                SetupState.password = StorageManager.getInstance().password;

                Intent intent = new Intent(view.activity, Setup1Activity.class);
                view.activity.startActivityForResult(intent, 256);
            }
            catch (Exception e) { e.printStackTrace(); }
        }
    }
}
