/*
 * Applies the router's pending changes on a background thread, then finishes Setup2Activity on the
 * UI thread. When the changes apply and the security step was not skipped, SetupState.password
 * becomes the stored password and the storage locations are refreshed.
 */
package com.beltevia.mobilelite.configurations;

import android.os.AsyncTask;

import com.beltevia.mobilelite.storage.StorageManager;

final class Setup2SaveTask extends AsyncTask<Void, Void, Void> {

    final Setup2Activity activity;

    Setup2SaveTask(Setup2Activity setup2Activity) {
        activity = setup2Activity;
    }

    private static Void saveSelectedPath() {
        try {
            boolean result = RouterController.getInstance().applyPendingChanges();
            if (result && (!SetupState.skipSecurity)) {
                StorageManager.getInstance().password = SetupState.password;
                StorageManager.refreshLocations();
            }
        } catch (Exception ex) {
            // Exceptions are only logged, and the activity still finishes.
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected Void doInBackground(Void[] params) {
        return saveSelectedPath();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        activity.finish();
    }
}
