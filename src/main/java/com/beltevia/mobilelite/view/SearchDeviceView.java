/*
 * Shows whether the device is reachable and, when it is not, lists nearby Wi-Fi networks the user
 * can join. setConnected(false) switches to a warning layout and starts a WifiScanTask, guarded by
 * the connecting flag. Picking a row goes through onNetworkSelected, which either connects at once
 * or first asks for a password in a WifiAuthDialog. Both paths show the connected layout before a
 * WifiConnectTask runs. The child views are looked up only in onFinishInflate.
 */
package com.beltevia.mobilelite.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.configurations.RouterController;
import com.beltevia.mobilelite.configurations.WifiAuthDialog;
import com.beltevia.mobilelite.configurations.WifiNetwork;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class SearchDeviceView extends RelativeLayout {
	String connectedBssid;
	ImageView iconView;
	TextView line1View;
	TextView line2View;
	ListView listView;
	List<ScanResult> scanResults;
	View loadingView;
	/**
	 * True from the start of a scan until clearConnecting resets it; while it is true,
	 * setConnected(false) starts no further scan.
	 */
	boolean connecting;

	public SearchDeviceView(Context c) {
		super(c);
		this.scanResults = new ArrayList<ScanResult>();
	}

	public SearchDeviceView(Context c, AttributeSet attrs) {
		super(c, attrs);
		this.scanResults = new ArrayList<ScanResult>();
	}

	public SearchDeviceView(Context c, AttributeSet attrs, int style) {
		super(c, attrs, style);
		this.scanResults = new ArrayList<ScanResult>();
	}

	public SearchDeviceView(Context c, AttributeSet attrs, int style, int resId) {
		super(c, attrs, style, resId);
		this.scanResults = new ArrayList<ScanResult>();
	}

	/**
	 * Maps capabilities to 1 for WEP, 2 for PSK, 3 for EAP and 0 otherwise, tested in that order,
	 * so a string with both WEP and PSK gives 1. For example "[WPA2-PSK-CCMP][ESS]" gives 2.
	 */
	public static int getSecurityType(ScanResult result) {
		byte security;
		if (result.capabilities.contains("WEP")) {
			security = 1;
		} else {
			if (result.capabilities.contains("PSK")) {
				security = 2;
			} else if (result.capabilities.contains("EAP")) {
				security = 3;
			} else {
				security = 0;
			}
		}
		return security;
	}

	final void showConnectedState() {
		this.loadingView.setVisibility(VISIBLE);
		this.setBackgroundColor(this.getResources().getColor(
				R.color.core_blue2));
		this.iconView.setImageResource(R.drawable.mlw_icon_lg2);
		this.line1View.setText(R.string.connect_to_mlw);
		this.line1View.setTextColor(this.getResources().getColor(
				R.color.text_white));
		this.line2View.setVisibility(GONE);
		this.listView.setVisibility(GONE);
	}

	/**
	 * Starts the RouterController and shows the connected layout only when it is not already
	 * running; otherwise nothing changes.
	 */
	static void connectToDevice(SearchDeviceView view) {
		RouterController connector = RouterController.getInstance();
		if (!connector.isRunning()) {
			connector.start2();
			view.setConnected(true);
		}
	}

	// Open networks are joined directly, secured ones ask for a password first.
	static void onNetworkSelected(SearchDeviceView view, int position) {
		ScanResult result = view.scanResults.get(position);
		// Type 0 means open, so no password prompt is needed.
		if (getSecurityType(result) == 0) {
			view.showConnectedState();
			new WifiConnectTask(view).execute(new ScanResult[]{result});
		} else {
			WifiNetwork network = new WifiNetwork();
			network.secured = true;
			network.ssid = result.SSID;
			// Map the signal level in dBm to a percentage.
			if (result.level > -50) {
				network.signalLevel = 100;
			} else if (result.level > -75) {
				network.signalLevel = 85;
			} else if (result.level > -100) {
				network.signalLevel = 50;
			} else if (result.level > -125) {
				// Levels of -125 or lower match no branch, so signalLevel keeps its default.
				// For example, -60 gives 85 and -90 gives 50.
				network.signalLevel = 20;
			}
			WifiAuthDialog dialog = new WifiAuthDialog(view.getContext());
			dialog.updateNetwork(network);
			dialog.setListener(new PasswordPromptListener(view, position));
			dialog.show();
		}
	}

	/**
	 * Looks up scanResults by position when called, so the list must still hold the chosen network
	 * at that index.
	 */
	static void connectWithPassword(SearchDeviceView view, int position, String password) {
		ScanResult result = view.scanResults.get(position);
		view.showConnectedState();
		WifiConnectTask task = new WifiConnectTask(view);
		task.password = password;
		task.execute(new ScanResult[]{result});
	}

	/**
	 * Resets the scan guard so the next setConnected(false) may start a new scan; the return value
	 * is always false.
	 */
	static boolean clearConnecting(SearchDeviceView view) {
		view.connecting = false;
		return false;
	}

	/**
	 * The cast requires the list's adapter to be a BaseAdapter.
	 */
	static void refreshList(SearchDeviceView view) {
		((BaseAdapter) view.listView.getAdapter()).notifyDataSetChanged();
	}

	public final void setConnected(boolean connected) {
		if (connected) {
			this.showConnectedState();
		} else {
			// -1 is opaque white as an ARGB colour.
			this.setBackgroundColor(-1);
			this.iconView.setImageResource(R.drawable.ic_warning);
			this.line1View.setTextColor(this.getResources().getColor(
					R.color.text_black));
			this.line1View.setText(R.string.device_is_not_connected);
			this.line2View.setText(R.string.device_connection_instruction);
			this.line2View.setVisibility(VISIBLE);
			this.listView.setVisibility(VISIBLE);
			// Starting a scan only when none is in progress keeps repeated calls from launching
			// parallel WifiScanTasks.
			if (!this.connecting) {
				this.connecting = true;
				this.loadingView.setVisibility(VISIBLE);
				new WifiScanTask(this).execute(new Void[0]);
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.iconView = (ImageView) this.findViewById(R.id.iv_icon);
		this.line1View = (TextView) this.findViewById(R.id.line1);
		this.line2View = (TextView) this.findViewById(R.id.line2);
		this.listView = (ListView) this.findViewById(R.id.listView);
		this.loadingView = this.findViewById(R.id.pb_loading);
		this.loadingView.setVisibility(VISIBLE);
		this.line1View
				.setOnClickListener(new SearchDeviceClickListener(this));
		// No scan is running yet, so the first setConnected(false) will start one.
		this.connecting = false;
		this.listView.setVerticalScrollBarEnabled(false);
		this.listView.setAdapter(new WifiListAdapter(this));
		this.listView
				.setOnItemClickListener(new SearchDeviceItemClickListener(
						this));
	}
}
