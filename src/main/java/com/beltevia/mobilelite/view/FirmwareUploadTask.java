/*
 * Uploads a firmware image bundled in the app's assets to the storage reached through the current
 * WebDAV account, then reboots the router and counts down, all while an UpgradeDialog shows
 * progress. The work runs off the UI thread in doInBackground, which lists the share, deletes any
 * old copy, PUTs the asset and asks RouterController to reboot. Progress reaches the UI through
 * publishProgress, from the upload callback and from the task's own steps, and onProgressUpdate
 * writes it into the dialog's label, buttons and bar. The dialog's upgradeAborted flag is shared
 * state: this task, the cancel button and the upload callback all read or set it, and the final
 * result is true only when it is still false at the end.
 */
package com.beltevia.mobilelite.view;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.configurations.RouterController;
import com.beltevia.mobilelite.file.StreamHttpEntity;
import com.beltevia.mobilelite.storage.FileEntry;
import com.beltevia.mobilelite.storage.StorageManager;
import com.beltevia.mobilelite.storage.WebDavAccount;
import com.beltevia.mobilelite.listing.WebDavClient;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Raw AsyncTask, so parameters, progress values and result are all passed as Object and cast where
 * used.
 */
final class FirmwareUploadTask extends AsyncTask {
    /**
     * Owns the views this task updates and the upgradeAborted flag, which is written from both the
     * background thread and the UI thread.
     */
    final UpgradeDialog dialog;

    FirmwareUploadTask(UpgradeDialog upgradedialog) {
        dialog = upgradedialog;
    }

    private Boolean uploadFirmware() {

        // Keep the device awake while uploading
        PowerManager powerManager = (PowerManager) StorageManager.getApp().getSystemService(Context.POWER_SERVICE);
        // A dim-screen wake lock keeps the device from sleeping during the upload and reboot wait;
        // ON_AFTER_RELEASE lets the screen stay on briefly after release.
        int flags = PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE;
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(flags, "UpgradeDialog");
        wakeLock.acquire();

        // Start up
        publishProgress(0, StorageManager.getResourceString(R.string.uploading_firmware));
        List<FileEntry> fileList = new ArrayList<FileEntry>();
        Uri parentUri = null;
        try {
            WebDavClient webDavClient = new WebDavClient();
            parentUri = Uri.parse(StorageManager.getInstance().getCallback().getUrl());
            // A trailing slash is added so the listing request targets the account URL as a
            // directory.
            parentUri = Uri.parse(parentUri.toString() + "/");
            webDavClient.list(parentUri, fileList, false);

            // An empty listing is treated as no inserted storage: the message is shown and the
            // flag is set.
            if (fileList.size() == 0) {
                publishProgress(0, StorageManager.getResourceString(R.string.no_usb_sd_inserted));
                dialog.upgradeAborted = true;
            }
        } catch (Exception e) {
            dialog.upgradeAborted = true;
        }

        // Got root
        if (!dialog.upgradeAborted && fileList.size() > 0) {
            WebDavAccount account = StorageManager.getInstance().getCallback();
            // The target folder is the first entry the listing returned.
            Uri fwUri = StorageManager.appendEntry(parentUri, fileList.get(0));
            String fwName = "";

            // The asset name is chosen by account protocol, 1 or 2; any other value sets the flag.
            if (account.protocol == 1) {
                fwName = "mlwfw_v1.1.5.2.bin";
            } else if (account.protocol == 2) {
                fwName = "mlwG2_v2.0.0.6.bin";
            } else {
                dialog.upgradeAborted = true;
            }

            fwUri = StorageManager.appendPath(fwUri, fwName);

            // REMOVE FILES ALREADY EXISTS ====================================
            if (!dialog.upgradeAborted) {
                WebDavClient webDavClient = new WebDavClient();
                // Any existing file at the target path is deleted before the upload.
                webDavClient.delete(fwUri);
            }

            fwUri = StorageManager.getInstance().resolveWebdavUri(fwUri);

            // UPLOAD FIRMWARE TO DEVICE ======================================
            HttpPut httpPut = new HttpPut(StorageManager.getInstance().toEncodedString(fwUri));
            // URI.getPort returns -1 when the URI has no explicit port, so only an explicit port
            // such as 8080 is written into the Host header.
            if (httpPut.getURI().getPort() > 0) {
                httpPut.setHeader("Host", httpPut.getURI().getHost() + ":" + httpPut.getURI().getPort());
            } else {
                httpPut.setHeader("Host", httpPut.getURI().getHost());
            }
            HttpClient httpClient = new DefaultHttpClient();
            AssetFileDescriptor fd = null;
            FileInputStream fwInput = null;

            try {
                // Assets are read from the fw folder; AssetManager.openFd only works for assets
                // stored uncompressed in the package.
                fd = dialog.getContext().getAssets().openFd("fw/" + fwName);
                long fileSize = fd.getLength();
                fwInput = fd.createInputStream();
                fd.toString();

                // StreamHttpEntity streams the asset with its known length and reports progress
                // through UploadProgressCallback.
                httpPut.setEntity(new StreamHttpEntity(fwInput, fileSize, new UploadProgressCallback(this)));
                HttpResponse response = httpClient.execute(httpPut);
                if (response.getEntity() != null) {
                    // Consuming the response body releases the HttpClient connection.
                    response.getEntity().consumeContent();
                }

                // Integer division accepts any 2xx status; for example 204 / 100 is 2.
                if (response.getStatusLine().getStatusCode() / 100 == 2) {
                    // Reboot
                    RouterController.getInstance().reboot();
                    // The third value true tells onProgressUpdate to hide the reboot and cancel
                    // buttons.
                    publishProgress(0, StorageManager.getResourceString(R.string.reboot_to_upgrade), true);

                    // Counts 180 one-second steps while the router reboots; i = 89 gives 90 / 180
                    // * 100 = 50, and the last step gives 100.
                    for (int i = 0; i < 180; ++i) {
                        publishProgress((int) (((double) (i + 1) / 180.0) * 100.0), "");
                        sleepQuietly(1000);
                    }
                } else {
                    publishProgress(0, StorageManager.getResourceString(R.string.failed_to_upload_firmware));
                    dialog.upgradeAborted = true;
                }

                publishProgress(100, "");

            } catch (Exception exception) {
                dialog.upgradeAborted = true;
            } finally {
                try {
                    if (fwInput != null) fwInput.close();
                } catch (IOException ignored) {
                }
                try {
                    if (fd != null) fd.close();
                } catch (IOException ignored) {
                }
            }
        }

        // On any abort, including one set by the cancel button, the task waits two seconds,
        // releases the wake lock and returns false.
        if (dialog.upgradeAborted) {
            sleepQuietly(2000);
            wakeLock.release();
            return false;
        }

        // Succeed
        publishProgress(100, "");

        wakeLock.release();
        return true;
    }

    // Lets the upload callback report progress through this task
    final void reportProgress(Object... values) {
        publishProgress(values);
    }

    /**
     * Interruption is logged and the sleep simply ends early.
     */
    private static void sleepQuietly(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final Object doInBackground(Object... aobj) {
        return uploadFirmware();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Runs on the UI thread after doInBackground; the dialog is dismissed and its listener
        // notified whatever the result was.
        super.onPostExecute((Boolean) result);
        dialog.dismiss();
        if (dialog.dismissListener != null)
            dialog.dismissListener.onDismiss(dialog);
    }

    @Override
    protected final void onProgressUpdate(Object... value) {
        super.onProgressUpdate(value);
        // Values are [Integer progress, String message] with an optional third Boolean that hides
        // the buttons.
        Integer progress = (Integer) value[0];
        String message = (String) value[1];

        // An empty message keeps the subtitle already shown, so countdown steps only move the bar.
        if (!TextUtils.isEmpty(message)) {
            dialog.subtitleLabel.setText(message);
        }

        if (value.length > 2 && (Boolean) value[2]) {
            dialog.rebootButton.setVisibility(View.GONE);
            dialog.cancelButton.setVisibility(View.GONE);
        }

        dialog.progressBar.setProgress(progress);
    }

}
