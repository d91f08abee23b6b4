package com.beltevia.mobilelite;

import com.beltevia.mobilelite.storage.StorageType;

final class MainViewRefreshTask implements Runnable {
    final MainView view;

    MainViewRefreshTask(MainView parent) {
        view = parent;
    }

    @Override
    public final void run() {
        MainView.access$2500(view, StorageType.DEFAULT);
        view.loadDevices();
    }
}
