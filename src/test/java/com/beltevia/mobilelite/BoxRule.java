package com.beltevia.mobilelite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevia.mobilelite.storage.StorageManager;
import com.beltevia.mobilelite.view.Menu;
import com.beltevia.mobilelite.view.TabBar;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;


import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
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

	/** Runs the main looper until the condition holds; fails after 30 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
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

	/** The first view of the class under the view, depth first, or null. */
	public static <T extends View> T find(View view, Class<T> cls) {
		if (cls.isInstance(view))
			return cls.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), cls);
				if (found != null)
					return found;
			}
		return null;
	}

	/** A finger's tap on the view: down and up at its centre, sent through the window. */
	public static void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the item of the list or grid whose texts start with the name. */
	public static void tapItem(AdapterView<?> list, String name) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (shown(list.getChildAt(i)).startsWith(name + "\n")) {
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
				return;
			}
		throw new AssertionError(name + " not shown in " + shown(list));
	}

	/** Not first use: MainActivity, run until its screen shows the text. */
	public static MainActivity main(String text) {
		StorageManager.getInstance().firstUse = false;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> shown(activity.getWindow().getDecorView()).contains(text));
		return activity;
	}

	/** The row or cell of the first list under the view whose first line is the name (any case). */
	public static View row(View view, String name) {
		AbsListView list = find(view, AbsListView.class);
		for (int i = 0; i < list.getChildCount(); i++)
			if (shown(list.getChildAt(i)).toLowerCase().startsWith(name.toLowerCase() + "\n"))
				return list.getChildAt(i);
		throw new AssertionError(name + " not shown in " + shown(list));
	}

	/** Taps that row. */
	public static void click(View view, String name) {
		AbsListView list = find(view, AbsListView.class);
		View row = row(view, name);
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	/** A long press on that row. */
	public static void longPress(View view, String name) {
		AbsListView list = find(view, AbsListView.class);
		View row = row(view, name);
		list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
	}

	/** Taps the tab of the screen's tab bar that shows the text. */
	public static void tab(View screen, String text) {
		java.util.ArrayList<View> tabs = new java.util.ArrayList<View>();
		find(screen, TabBar.class).findViewsWithText(tabs, text, View.FIND_VIEWS_WITH_TEXT);
		tap(tabs.get(0));
	}

	/**
	 * Small pictures (JPEG or PNG by the name, needs @GraphicsMode NATIVE) made at the paths on the box; then, not first
	 * use, MainActivity run until the first drive is listed and the media index saved, showing the Photos category.
	 */
	public MainActivity photos(String... paths) throws java.io.IOException {
		for (String p : paths)
			picture(p);
		org.robolectric.shadows.ShadowStatFs.registerStats(StorageManager.getStorageRoot(), 1000000, 1000000, 1000000);
		MainActivity main = main(paths[0].split("/")[1] + "\n"); // the first drive's listing
		waitFor(() -> new File(StorageManager.getStorageRoot(), "127.0.0.1.mdb").exists());
		main.findViewById(R.id.label_title).performClick();
		pickMenuItem(main.getWindow().getDecorView(), 1);
		waitFor(() -> shown(find(main.getWindow().getDecorView(), android.widget.GridView.class)).contains(new File(paths[0]).getName()));
		return main;
	}

	/** A small picture (JPEG or PNG by the name) made at the path on the box (needs @GraphicsMode NATIVE). */
	public File picture(String path) throws java.io.IOException {
		File f = new File(folder, path);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
			android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888).compress(path.endsWith("png")
					? android.graphics.Bitmap.CompressFormat.PNG : android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** Taps the item at the position of the popup menu shown over the screen. */
	public static void pickMenuItem(View screen, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = find(find(screen, Menu.class), ListView.class);
		list.performItemClick(list.getChildAt(position), position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the action icon of the explorer's list row whose texts start with the name, then the item menu's item. */
	public static void itemMenu(View screen, String name, int position) {
		AdapterView<?> grid = find(screen, android.widget.GridView.class);
		for (int i = 0; i < grid.getChildCount(); i++)
			if (shown(grid.getChildAt(i)).startsWith(name + "\n"))
				grid.getChildAt(i).findViewById(R.id.list_item_action).performClick();
		pickMenuItem(screen, position);
	}

	/** Lifts a finger on the explorer's list, waits for the floating panel, taps its add button, then the buttons. */
	public static void fab(MainActivity activity, int... buttons) {
		View add = activity.findViewById(R.id.fab_add);
		long t = SystemClock.uptimeMillis();
		find(activity.getWindow().getDecorView(), GridView.class)
				.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		waitFor(() -> add.isShown());
		add.performClick();
		for (int button : buttons)
			activity.findViewById(button).performClick();
	}

	/** Types the text into the one-line dialog shown last and taps its button. */
	public static void type(String text) {
		com.beltevia.mobilelite.view.SingleInputDialog dialog = (com.beltevia.mobilelite.view.SingleInputDialog) org.robolectric.shadows.ShadowDialog
				.getLatestDialog();
		dialog.input.setText(text);
		dialog.doneButton.performClick();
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
