package com.beltevia.mobilelite.file;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.beltevia.mobilelite.storage.StorageManager;

import java.io.File;

/**
 * Handler for the progress dialog. Every message is ignored while progressDialog is null.
 */
final class FileOperationHandler extends Handler {
   final FileOpener activity;


   FileOperationHandler(FileOpener fileOpener) {
      this.activity = fileOpener;
   }

   @Override
   public final void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (this.activity.progressDialog != null) {
         switch (msg.what) {
            case 2:
               this.activity.progressDialog.dismiss();
               this.activity.progressDialog = null;
               break;

            case 3:
               this.activity.progressDialog.dismiss();
               this.activity.progressDialog = null;
               StorageManager.getInstance();
               // The path is the cache dir joined to the URI's last segment by plain
               // concatenation, with no separator added.
               String pathName= StorageManager.getAppCacheDir()
                       + this.activity.uri.getLastPathSegment();
               Uri fileUri= Uri.fromFile(new File(pathName));
               this.activity.launchUri(fileUri);
               return;
            case 1:
               // arg1 carries the dialog's progress value.
               this.activity.progressDialog.setProgress(msg.arg1);
               break;
         }
      }
   }
}
