/*
 * Empties the storage cache in the background, resets the activity's used-cache figure to zero and
 * sets its total to the free space under the storage root, then redraws the activity's views.
 */
package com.beltevia.mobilelite.configurations;

import android.os.AsyncTask;

import com.beltevia.mobilelite.storage.FileUtils;
import com.beltevia.mobilelite.storage.StorageManager;

final class RefreshTask extends AsyncTask<Void, Void, Void> {
    private RefreshTask(SettingActivity activity) {
        this.activity = activity;
    }

    RefreshTask(SettingActivity activity, byte unused) {
        this(activity);
    }

    @Override
    protected final Void doInBackground(Void ... params) {
        StorageManager.getInstance().cleanCache();
        activity.usedCacheBytes = 0;
        activity.totalCacheBytes = FileUtils.getAvailableSpace(StorageManager.getInstance().getStorageRoot());
        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        // Runs on the UI thread after doInBackground finishes, so the redrawn views show both new
        // byte counts.
        activity.refreshViews();
    }

    final SettingActivity activity;
}
