/*
 * Handles two message codes on the looper the player's handler is bound to. Code 1024 is sent by
 * SourceLoader once sourcePath is set, and code 2048 is sent by ProgressTask every 500 ms. For
 * 1024, http and https paths go to MediaPlayer as URLs, and other paths are opened as local files.
 * prepare blocks until the source is ready, and then start plays it.
 */
package com.beltevia.mobilelite.music;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

final class PlayerHandler extends Handler {

	final AudioPlayer player;

	PlayerHandler(AudioPlayer player) {
		this.player = player;
	}

	@Override
	public final void handleMessage(Message msg) {
		// 1024: the source path is ready, start playback
		if (msg.what == 1024) {
			try {
				if (!player.stopped) {
					if (player.sourcePath.startsWith("http:")
							|| player.sourcePath.startsWith("https:")) {
						player.mediaPlayer.setDataSource(player.sourcePath);
						player.mediaPlayer.prepare();
						player.mediaPlayer.start();
					} else {
						Uri mediaUri = Uri.parse(player.sourcePath);
						File musicFile = new File(mediaUri.getPath());
						FileInputStream inputStream = new FileInputStream(
								musicFile);
						try {
							player.mediaPlayer.setDataSource(inputStream.getFD());
						} finally {
							// MediaPlayer lets the caller close the descriptor once setDataSource
							// returns, so the stream is closed straight away.
							inputStream.close();
						}
						player.mediaPlayer.prepare();
						player.mediaPlayer.start();
					}
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// 2048: periodic progress tick
		if (msg.what == 2048) {
			AudioPlayer player = AudioPlayer.instance;
			if (player.mediaPlayer != null) {
				synchronized (player.listeners) {
					for (int i = 0; i < player.listeners.size(); i++) {
						PlaybackListener listener = player.listeners.get(i);
						listener.refreshProgress();
					}
				}
			}
		}
	}

}
