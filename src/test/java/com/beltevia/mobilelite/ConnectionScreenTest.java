/*
 * Gives Robolectric's WifiManager shadow a scan list and a connected BSSID, starts MainActivity
 * and checks the network list it builds. ConnectionScreenPasswordTest reuses start, wifi and
 * joined, so both tests read what the app configured. The expected order is Home, Cafe, Office.
 * Home comes first only because its BSSID matches the connection info, and the rest follow by
 * signal, Cafe at -45 above Office at -60.
 */
package com.beltevia.mobilelite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

/** With no box, the connection screen lists the phone's WiFi networks and joins an open one tapped. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionScreenTest {
	@Rule
	public BoxRule box = BoxRule.none();

	/** Starts the program with three networks in the air (and a crowd of far ones) and waits for the list. */
	static ListView start() {
		List<ScanResult> air = new ArrayList<ScanResult>();
		air.add(ShadowScanResult.newInstance("Cafe", "00:00:00:00:00:01", "[ESS]", -45, 2412));
		air.add(ShadowScanResult.newInstance("Office", "00:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -60, 2437));
		air.add(ShadowScanResult.newInstance("Home", "00:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -80, 2462));
		for (int i = 0; i < 29; i++) // alternating strengths: the sort must keep its contract
			air.add(ShadowScanResult.newInstance("Far" + i, "00:00:00:00:01:" + i, "[ESS]", i % 2 == 0 ? -90 : -95, 2412));
		// The 29 far networks, at -90 and -95, sort below the three named ones, so the startsWith
		// check covers only the top three rows.
		shadowOf(wifi()).setScanResults(air);
		shadowOf(wifi().getConnectionInfo()).setBSSID("00:00:00:00:00:03");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listView);
		BoxRule.waitFor(() -> BoxRule.shown(list).startsWith("Home\nCafe\nOffice\n"));
		return list;
	}

	static WifiManager wifi() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	/** The configuration WifiManager holds for the SSID, once it is enabled. */
	static WifiConfiguration joined(String ssid) {
		// A WifiConfiguration holds the SSID in double quotes, so the plain name is quoted before
		// comparing. A configuration that is saved but not enabled returns null here.
		for (WifiConfiguration c : wifi().getConfiguredNetworks())
			if (c.SSID.equals("\"" + ssid + "\"") && shadowOf(wifi()).isNetworkEnabled(c.networkId))
				return c;
		return null;
	}

	@Test
	public void listsTheConnectedNetworkFirstAndJoinsAnOpenOne() {
		ListView list = start();
		// Only the connected row 0 shows the accessory. Row 1's accessory is INVISIBLE, which
		// hides it but keeps its space.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.list_item_accessory).getVisibility());
		assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.list_item_accessory).getVisibility());
		assertEquals(R.drawable.ic_wifi_4, icon(list, 1));
		assertEquals(R.drawable.ic_wifi_3_lock, icon(list, 2));
		list.performItemClick(list.getChildAt(1), 1, 0);
		BoxRule.waitFor(() -> joined("Cafe") != null);
		assertEquals(list.getContext().getString(R.string.connect_to_mlw),
				((TextView) ((View) list.getParent()).findViewById(R.id.line1)).getText().toString());
	}

	static int icon(ListView list, int row) {
		// Returns the drawable resource the row's icon was created from, so it can be compared
		// with R.drawable ids.
		return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.list_item_icon)).getDrawable())
				.getCreatedFromResId();
	}
}
