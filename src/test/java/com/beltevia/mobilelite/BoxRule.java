package com.beltevia.mobilelite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;


import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.box.StandInBox;

/**
 * For a Robolectric test: the stand-in box over a temp folder of drives, the phone's WiFi on 127.0.0.1/255.0.0.0 (the
 * probe's broadcast goes to 127.255.255.255) and the box address setting on 127.0.0.1; all closed after the test.
 */
public class BoxRule extends ExternalResource {
	/** The "settings" key that WifiProbeSender reads the box addresses from (comma-separated). */
	static final String BOX_HOSTS_KEY = "boxAddresses";

	private final boolean start;
	private final String[] entries;
	public File folder;
	public StandInBox box;

	/** Entries: "usb1/docs/" makes a folder, "usb1/a.txt=hello" a file holding that text. */
	public BoxRule(String... entries) {
		this(true, entries);
	}

	private BoxRule(boolean start, String... entries) {
		this.start = start;
		this.entries = entries;
	}

	/** WiFi and setting as with a box, but no box answers. */
	public static BoxRule none() {
		return new BoxRule(false);
	}

	/** Runs the main looper until the condition holds; fails after 20 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}

	/** The texts of the shown TextViews under the view, each on a line, as a user reads them. */
	public static String shown(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView)
			return ((TextView) view).getText() + "\n";
		StringBuilder b = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				b.append(shown(((ViewGroup) view).getChildAt(i)));
		return b.toString();
	}

	@Override
	protected void before() throws Throwable {
		folder = Files.createTempDirectory("box").toFile();
		for (String e : entries) {
			int eq = e.indexOf('=');
			File f = new File(folder, eq < 0 ? e : e.substring(0, eq));
			f.getParentFile().mkdirs();
			if (eq < 0)
				f.mkdirs();
			else
				Files.write(f.toPath(), e.substring(eq + 1).getBytes(StandardCharsets.UTF_8));
		}
		if (start)
			box = new StandInBox(folder);
		Application app = RuntimeEnvironment.getApplication();
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(wm).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = info.getIpAddress();
		dhcp.netmask = 0xFF; // 255.0.0.0, first byte lowest as WifiManager gives it
		shadowOf(wm).setDhcpInfo(dhcp);
		app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString(BOX_HOSTS_KEY, "127.0.0.1").commit();
	}

	@Override
	protected void after() {
		if (box != null)
			box.close();
		try (Stream<java.nio.file.Path> all = Files.walk(folder.toPath())) {
			all.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (Exception e) {
		}
	}
}
