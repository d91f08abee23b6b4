package com.beltevia.mobilelite;

import com.beltevia.mobilelite.common.ServerItem;
import com.beltevia.mobilelite.common.Setting;
import com.beltevia.mobilelite.configurations.RouterController;
import com.beltevia.mobilelite.storage.StorageManager;
import com.beltevia.mobilelite.storage.WebDavAccount;

import java.util.List;

/**
 * WiDriveActivity's search for the box: runs the program's discovery (RouterController), then
 * puts the box it found, if any, in Setting's server list and has the screen redrawn.
 */
final class RefreshRunnable implements Runnable {
	private final WiDriveActivity activity;

	RefreshRunnable(WiDriveActivity activity) {
		this.activity = activity;
	}

	public void run() {
		WiDriveActivity.handler.sendEmptyMessage(100);
		RouterController router = RouterController.getInstance();
		router.start2();
		try {
			while (router.isRunning())
				Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		WebDavAccount account = StorageManager.getInstance().getCallback();
		List<ServerItem> servers = Setting.sharedInstance().getWidriveServers();
		synchronized (servers) {
			servers.clear();
			if (account != null)
				servers.add(new ServerItem(account.getHost(), account.getUsername(), account.getHost(), account.getUrl()));
		}
		activity.loading = false;
		WiDriveActivity.handler.sendEmptyMessage(1024);
		WiDriveActivity.handler.sendEmptyMessage(200);
	}
}
