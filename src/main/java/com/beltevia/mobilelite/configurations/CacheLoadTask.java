/*
 * Runs on a background thread to measure the image cache folder and re-read the router status,
 * then hands the status to SettingActivity on the UI thread. The loading step writes the free and
 * used byte counts straight into activity fields. The finishing step then clears the refreshing
 * state, stores the status and calls refreshViews.
 */
package com.beltevia.mobilelite.configurations;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.beltevia.mobilelite.storage.FileUtils;
import com.beltevia.mobilelite.storage.StorageManager;

import java.io.File;

final class CacheLoadTask extends AsyncTask<Void, Void, CacheInfo> {

	final SettingActivity activity;
	
	CacheLoadTask(SettingActivity activity) {
		this.activity = activity;
	}

	private CacheInfo loadCache() {
		CacheInfo status = null;
		try {
			String cacheDir = StorageManager.getInstance().getStorageRoot() + "/ImageCaches";
			activity.totalCacheBytes = FileUtils.getAvailableSpace(cacheDir);
			activity.usedCacheBytes = FileUtils.getDirectorySize(new File(cacheDir));

			// The status is read only when refreshStatus returns true; otherwise null is returned.
			if (RouterController.getInstance().refreshStatus()) {
				status = RouterController.getInstance().getStatus();
				// When the router's password differs from the stored one, the stored password is
				// replaced and the storage locations are refreshed.
				if (status != null && !TextUtils.equals(status.password, StorageManager.getInstance().password)) {
					StorageManager.getInstance().password = status.password;
					StorageManager.refreshLocations();
				}
			}
		} catch (Exception e) {
		}
		// Any exception is swallowed, so the result is null, or the status read before the
		// failure.
		return status;
	}
	
	@Override
	protected CacheInfo doInBackground(final Void... params) {
		return loadCache();
	}
	
	@Override
	protected void onPostExecute(CacheInfo result) {
		super.onPostExecute(result);
		
		SettingActivity.clearRefreshing(activity);
		activity.status = result;
		activity.refreshViews();
	}
	
}
