/*
 * Background task that asks RouterController to reboot, waits three seconds, and then on the UI
 * thread dismisses the upgrade dialog and calls its dismiss listener, if one is set. Interruption
 * only ends the wait early.
 */
package com.beltevia.mobilelite.view;

import android.os.AsyncTask;

import com.beltevia.mobilelite.configurations.RouterController;

final class UpgradeWaitTask extends AsyncTask {

    final UpgradeDialog dialog;

    UpgradeWaitTask(UpgradeDialog upgradedialog) {
        dialog = upgradedialog;
    }

    private static Void waitAndSaveConfig() {
        RouterController.getInstance().reboot();

        try {
            Thread.sleep(3000);
        } catch (InterruptedException interruptedexception) {
            interruptedexception.printStackTrace();
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] aobj) {
        return waitAndSaveConfig();
    }

    @Override
    protected final void onPostExecute(Object voidObj) {
        super.onPostExecute((Void) voidObj);
        dialog.dismiss();
        if (dialog.dismissListener != null)
            dialog.dismissListener.onDismiss(dialog);
    }
}
