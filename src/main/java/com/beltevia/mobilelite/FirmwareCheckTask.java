/*
 * Checks in the background whether the router's installed firmware is older than a target version
 * and, back on the UI thread, offers an update dialog. doInBackground calls isUpdateAvailable, and
 * its Boolean becomes the result passed to onPostExecute. When that result is true, a
 * MessageDialog is shown, and its OK dismissal goes to FirmwareUpdateDismissListener, which reads
 * the view field to show the prompt dialog.
 */
package com.beltevia.mobilelite;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.beltevia.mobilelite.configurations.RouterController;
import com.beltevia.mobilelite.storage.StorageManager;
import com.beltevia.mobilelite.storage.VersionNumber;
import com.beltevia.mobilelite.storage.WebDavAccount;
import com.beltevia.mobilelite.view.MessageDialog;

/**
 * Firmware update availability check process, as a background task.
 * The firmware version installed on the device is compared with the latest
 * known firmware version to determine if a new update is available.
 */
final class FirmwareCheckTask extends AsyncTask {
    /**
     * Owning view, used for the dialog's context and read by FirmwareUpdateDismissListener.
     */
    final MainView view;

    FirmwareCheckTask(MainView parent) {
        view = parent;
    }

    /**
     * @return true if firmware update is available.
     */
    private static Boolean isUpdateAvailable() {
        Boolean updateAvailable = false;
        try {
            String deviceVersion = RouterController.getInstance().getFirmwareVersion();
            WebDavAccount account = StorageManager.getInstance().getCallback();
            String manifestVersion = "";

            // A target version exists only for protocol 2; any other protocol leaves it empty, and
            // the check below then returns false. A null account would throw here, be caught, and
            // also give false.
            if (account.protocol == 2) {
                manifestVersion = "2.0.0.6";
            }

            if (TextUtils.isEmpty(deviceVersion) || TextUtils.isEmpty(manifestVersion)) {
                return false;
            }
            final VersionNumber device = VersionNumber.parse(deviceVersion);
            final VersionNumber manifestA = VersionNumber.parse(manifestVersion);
            final String deviceNumber = String.format("%05d%05d%05d%05d", device.major, device.minor, device.patch, device.build);
            final String manifestANumber = String.format("%05d%05d%05d%05d", manifestA.major, manifestA.minor, manifestA.patch, manifestA.build);

            if (deviceNumber.compareTo(manifestANumber) < 0) {
                updateAvailable = true;
            }
        } catch (Exception e) {
            // a failed check reports no update
        }

        return updateAvailable;
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
        return isUpdateAvailable();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean updateAvailable = (Boolean) result;
        super.onPostExecute(updateAvailable);

        if (updateAvailable != null && updateAvailable) {
            MessageDialog dialog = MessageDialog.create(
                view.getContext(),
                R.string.firmware_update,
                R.string.upgrade_available);
            dialog.cancelButton.setText(R.string.later);
            dialog.okButton.setText(R.string.update_now);
            dialog.setOkDismissListener(new FirmwareUpdateDismissListener(this));
            dialog.show();
        }
    }
}
