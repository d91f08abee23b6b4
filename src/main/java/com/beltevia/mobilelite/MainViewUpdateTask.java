/*
 * Runnable that only reloads the devices shown by its MainView.
 */
package com.beltevia.mobilelite;

final class MainViewUpdateTask implements Runnable {
    final MainView view;

    MainViewUpdateTask(MainView parent) {
        view = parent;
    }

    @Override
    public final void run() {
        view.loadDevices();
    }
}
