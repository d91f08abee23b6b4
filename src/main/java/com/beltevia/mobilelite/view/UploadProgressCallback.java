/*
 * Progress callback for the firmware upload: each call posts the percentage through the task, and
 * the return value reports whether the dialog's abort flag is still unset.
 */
package com.beltevia.mobilelite.view;

import com.beltevia.mobilelite.file.RangeFilter;

final class UploadProgressCallback implements RangeFilter {

    final FirmwareUploadTask task;

    UploadProgressCallback(FirmwareUploadTask firmwareuploadtask) {
        task = firmwareuploadtask;
    }

    @Override
    public final boolean accept(long total, long current) {
        // Example: 512 of 2048 bytes gives 25; total 0 with current 0 gives NaN, which casts to 0.
        task.reportProgress((int) (((double) current / (double) total) * 100D), "");
        return !task.dialog.upgradeAborted;
    }
}
