/*
 * Main-thread Handler that drives the manager's progress dialog from messages sent elsewhere. Code
 * 1 sets the dialog's progress to arg1. Code 2 dismisses the dialog. Code 3 dismisses it and then
 * opens, through launchUri, the file at the app cache path for the manager's uri. Once the field
 * is null every message is ignored, so a late progress update after dismissal does nothing.
 */
package com.beltevia.mobilelite.file;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.beltevia.mobilelite.storage.StorageManager;

import java.io.File;

final class FileOperationHandler extends Handler {
   final FileOpener manager;


   FileOperationHandler(FileOpener fileOpener) {
      this.manager = fileOpener;
   }

   @Override
   public final void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (this.manager.progressDialog != null) {
         switch (msg.what) {
            case 2:
               this.manager.progressDialog.dismiss();
               this.manager.progressDialog = null;
               break;

            case 3:
               this.manager.progressDialog.dismiss();
               this.manager.progressDialog = null;
               StorageManager.getInstance();
               // The download's path, as FileDownloader kept it.
               String pathName= StorageManager.getAppCachePath(this.manager.uri);
               Uri fileUri= Uri.fromFile(new File(pathName));
               this.manager.launchUri(fileUri);
               return;
            case 1:
               this.manager.progressDialog.setProgress(msg.arg1);
               break;
         }
      }
   }
}
