/*
 * Runs FileOpener's UI work on the looper thread that created this handler. It forwards job
 * updates to the FileOpener singleton, shows a not-enough-space alert, and passes a picked Uri to
 * the registered callback. It also asks before an existing file is overwritten. The overwrite
 * prompt gives two dismiss listeners to the same owner: one sets busy when OK closes the dialog,
 * and the other clears paused on any dismissal.
 */
package com.beltevia.mobilelite.file;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.storage.StorageManager;
import com.beltevia.mobilelite.view.MessageDialog;

/**
 * Handles FileOpener messages on the looper of the thread that created it. The codes are 100
 * jobs updated, 200 progress for a TransferJob, 500 not-enough-space dialog, 600 finished callback
 * with a Uri, and 700 overwrite prompt with a Uri.
 */
final class OperationHandler extends Handler {
	final FileOpener owner;
	OperationHandler(FileOpener owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 100 :
			FileOpener.getInstance().notifyJobsUpdated();
			break;
		case 200 : {
			TransferJob job = (TransferJob)msg.obj;
			FileOpener.getInstance().notifyJobUpdated(job);
			break;}
		case 500 : {
			// The alert attaches to whichever activity StorageManager last recorded as current,
			// such as SearchActivity, which registers itself in onResume.
			new AlertDialog.Builder(StorageManager.getApp().getCurrentActivity())
		    	.setTitle(R.string.disk_has_not_enough_space)
		    	.setPositiveButton(R.string.ok, null)
		    	.create().show();
			break;}
		case 600 : {
			// If no callback is registered, the picked Uri is dropped without any notice.
			if (FileOpener.getInstance().callback != null) {
				FileOpener.getInstance().callback.onUriPicked((android.net.Uri)msg.obj);
			}
			break;}
		case 700 : {
			android.net.Uri uri = (android.net.Uri) msg.obj;
			String url = uri.toString();
			boolean directory = url.endsWith("/");
			String fileName = uri.getLastPathSegment();
			String protocol = uri.getScheme();
			MessageDialog dialog = MessageDialog.create(StorageManager.getApp().getCurrentActivity(), R.string.overwrite_file, R.string.overwrite_existing_file);
			// The localized text is used as a format string, filled with the Uri's last path
			// segment; for example, a Uri ending in "/docs/a.txt" puts "a.txt" in the message.
			dialog.setMessage(String.format(StorageManager.getResourceString(R.string.overwrite_existing_file), fileName));
			dialog.setOkDismissListener(new OverwriteDismissListener(owner));
			dialog.setOnDismissListener(new ActionDismissListener(owner));
			dialog.show();
			break;}
		}
	}
}
