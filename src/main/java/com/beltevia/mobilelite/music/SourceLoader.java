/*
 * Runs on a thread started by playAt and turns the requested Uri into a path PlayerHandler can
 * play. If the storage callback account has both a username and a password, the file is downloaded
 * with Basic authentication into a temp file in the cache directory. Otherwise the resolved Uri is
 * used directly, with http and https URLs rebuilt. Only a run that reaches the end of the try
 * block posts message 1024, and loading is cleared after success or after any caught exception.
 */
package com.beltevia.mobilelite.music;

import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.beltevia.mobilelite.storage.FileUtils;
import com.beltevia.mobilelite.storage.StorageManager;
import com.beltevia.mobilelite.storage.WebDavAccount;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class SourceLoader implements Runnable {

	final AudioPlayer player;
	final Uri uri;

	SourceLoader(AudioPlayer player, Uri uri) {
		this.player = player;
		this.uri = uri;
	}

	@Override
	public final void run() {

		WebDavAccount account = StorageManager.getInstance().getCallback();

		// Reset before each download so an earlier cancellation doesn't cut this one short.
		player.cancelDownload = false;
		Uri realUri = StorageManager.getInstance().resolveWebdavUri(uri);

		try {
			if (account != null
					&& !FileUtils.isEmpty(account.getUsername())
					&& !FileUtils.isEmpty(account.getPassword())) {
				// authenticated source: download it to a temporary file first
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpGet get = new HttpGet(realUri.toString());
				String auth = account.getUsername() + ":" + account.getPassword();
				// The header value is "Basic " plus the Base64 of "user:password"; NO_WRAP keeps
				// it on one line.
				String authToken = "Basic "
						+ Base64.encodeToString(new String(auth).getBytes(), Base64.NO_WRAP);
				get.setHeader("Host", realUri.getHost());
				get.setHeader("Authorization", authToken);

				File tempAudio = File.createTempFile(
						AudioPlayer.TEMP_AUDIO_PREFIX, ".mp3", StorageManager
								.getApp().getCacheDir());
				if (tempAudio.exists()) {
					tempAudio.delete();
					tempAudio.createNewFile();
				}
				player.sourcePath = tempAudio.getAbsolutePath();
				FileOutputStream outputStream = new FileOutputStream(tempAudio);
				InputStream inputStream = null;
				try {
					byte[] buffer = new byte[16 * 1024];
					HttpResponse response = httpclient.execute(get);
					int status = response.getStatusLine().getStatusCode();
					// A non-2xx status raises IOException, which is caught below, so no playback
					// message is sent.
					if (status < 200 || status >= 300) {
						throw new IOException("Unexpected HTTP status " + status);
					}
					HttpEntity entity = response.getEntity();
					long size = 0;
					inputStream = entity.getContent();
					// Copies until read returns -1 or 0, or until cancelDownload is set; a
					// cancelled, partial file still gets message 1024.
					while (!player.cancelDownload) {
						int len = inputStream.read(buffer);
						if (len <= 0) {
							break;
						}
						outputStream.write(buffer, 0, len);
					}

					size = tempAudio.length();
					if (size < 10000) {
						Log.d(AudioPlayer.TAG, new String(buffer, 0, (int) size));
					}
					Log.d(AudioPlayer.TAG, String.valueOf(size));

					outputStream.flush();
				} finally {
					try {
						outputStream.close();
					} finally {
						if (inputStream != null) {
							inputStream.close();
						}
					}
				}
			} else {
				player.sourcePath = realUri.toString();
				if (realUri.getScheme().equalsIgnoreCase("http")
						|| realUri.getScheme().equalsIgnoreCase("https")) {
					if (realUri.getPort() > 0)
						player.sourcePath = realUri.getScheme() + "://"
								+ realUri.getHost() + ":" + realUri.getPort()
								+ Uri.encode(realUri.getPath(), "/");
					else
						player.sourcePath = realUri.getScheme() + "://"
								+ realUri.getHost()
								+ Uri.encode(realUri.getPath(), "/");
					Log.d(AudioPlayer.TAG, player.sourcePath);
				}

			}
			player.handler.sendEmptyMessage(1024);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		player.loading = false;
	}

}
