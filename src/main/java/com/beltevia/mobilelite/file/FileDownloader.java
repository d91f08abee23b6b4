package com.beltevia.mobilelite.file;

import android.net.http.AndroidHttpClient;
import android.os.Message;

import com.beltevia.mobilelite.storage.FileUtils;
import com.beltevia.mobilelite.storage.StorageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * This class is used for downloading files from remote server,
 * please note it doesn't prevent from repeating download same files.
 */
final class FileDownloader implements Runnable {
    final /* synthetic */ FileOpener manager;

    FileDownloader(FileOpener manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void run() {
        // Keep-awake is switched on for the whole download and switched off only after the catch,
        // so it is reset even when an exception is caught.
        AndroidHttpClient downloadClient = AndroidHttpClient.newInstance(null);
        StorageManager.setKeepAwake(true);
        FileOutputStream fout = null;
        InputStream in = null;
        File downloadFile = null;
        try {
            StorageManager.getInstance();
            String downloadDir = StorageManager.getAppCacheDir();
            File downloadFolder = new File(downloadDir);
            if (!downloadFolder.exists()) {
                downloadFolder.mkdirs();
            }

            String downloadPath = StorageManager.getAppCachePath(this.manager.uri);
            downloadFile = new File(downloadPath);
            downloadFile.getParentFile().mkdirs();
            // An earlier file at the same path is replaced, not reused.
            if (downloadFile.exists()) {
                downloadFile.delete();
            }
            downloadFile.createNewFile();
            /*
             * First, we create an plain HttpGet. Then we encode the URL
			 * and set the Host header, finally issue the request
			 * manually.
			 */
            StorageManager.getInstance().getCallback();
            HttpGet get = new HttpGet(StorageManager.getInstance().toEncodedString(this.manager.uri));
            get.setHeader("Host", this.manager.uri.getHost());

            HttpResponse response = downloadClient.execute(get);
            fout = new FileOutputStream(downloadFile);
            in = response.getEntity().getContent();

            long totalBytes = response.getEntity().getContentLength();
            long downloadedBytes = 0;
            byte[] buffer = new byte[1024];

            int length = 0;
            int currentPercent = 0;
            // The loop stops on cancel, at the end of the stream, or once the byte count reaches
            // the declared Content-Length when one is given.
            while ((!this.manager.cancelled) && (totalBytes < 0 || downloadedBytes < totalBytes)) {
                length = in.read(buffer, 0, 1024);
                if (length < 0) {
                    break;
                }
                downloadedBytes += length;
                if (totalBytes > 0)
                {
                    // For example, 51200 of 204800 bytes gives 25.
                    int percentage = (int) ((double) downloadedBytes / totalBytes * 100);
                    // A message is sent only when the whole percent rises, so there are at most
                    // about 100 progress messages.
                    if (percentage > currentPercent) {
                        currentPercent = percentage;
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.arg1 = percentage;
                        this.manager.progressHandler.sendMessage(msg);
                    }
                }
                fout.write(buffer, 0, length);
            }
            in.close();
            fout.close();

            // A cancelled, cut-short or refused download leaves no file behind. Message 2 reports a
            // cancel or failure and message 3 a finish.
            if (this.manager.cancelled || downloadedBytes < totalBytes
                    || response.getStatusLine().getStatusCode() / 100 != 2) {
                downloadFile.delete();
                this.manager.progressHandler.sendEmptyMessage(2);
            } else {
                this.manager.progressHandler.sendEmptyMessage(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FileUtils.closeQuietly(in);
            FileUtils.closeQuietly(fout);
            if (downloadFile != null) {
                downloadFile.delete();
            }
            this.manager.progressHandler.sendEmptyMessage(2);
        }
        StorageManager.setKeepAwake(false);
        downloadClient.close();
    }
}
