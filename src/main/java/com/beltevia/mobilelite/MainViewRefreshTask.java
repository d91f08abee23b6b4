/*
 * Runnable that refreshes the MainView by first updating the storage view for the DEFAULT storage
 * type and then reloading devices.
 */
package com.beltevia.mobilelite;

import com.beltevia.mobilelite.storage.StorageType;

final class MainViewRefreshTask implements Runnable {
    final MainView view;

    MainViewRefreshTask(MainView parent) {
        view = parent;
    }

    @Override
    public final void run() {
        view.updateStorageView(StorageType.DEFAULT);
        view.loadDevices();
    }
}
