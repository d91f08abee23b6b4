/*
 * Keeps one shared object that reads and changes the box's settings over short-lived TCP sockets.
 * Every box command opens its own socket, sends one text command through
 * RouterController.sendCommand and closes the socket; reads then take the value after " key=" in
 * the reply. loadRouterInfo and loadAccessPointsInfo run those reads on background threads, store
 * the results in the shared CacheInfo and post a message to the handler, which tells each
 * registered RouterInfoLoadedListener. The box address is serverIP when set, otherwise the
 * StorageManager account's host. The static cfgActivity field lets other code ask the open
 * configuration screen whether the app has left the foreground.
 */
package com.beltevia.mobilelite.configurations;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.beltevia.mobilelite.common.Setting;
import com.beltevia.mobilelite.common.Utils;
import com.beltevia.mobilelite.storage.StorageManager;
import com.beltevia.mobilelite.storage.WebDavAccount;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class Configuration {

	/**
	 * Set on the first instance() call; the handler uses it to route notifications back to the
	 * shared object.
	 */
	static Configuration _instance = null;
	private String serverIP;
	/**
	 * Shared cache: the router-info thread writes its fields, and the handler replaces its access
	 * point list on the handler's own thread.
	 */
	private CacheInfo routerInfo;
	private List<RouterInfoLoadedListener> listeners;
	/**
	 * True while a loadRouterInfo thread runs; a second call then starts nothing, and registered
	 * listeners are still told once the running thread finishes.
	 */
	private boolean loading;
	/**
	 * Same guard for loadAccessPointsInfo.
	 */
	private boolean loadingAccessPoints;
	/**
	 * Set by ConfigurationActivity.onCreate and cleared by its onDestroy only while it still
	 * points to that activity.
	 */
	public static ConfigurationActivity cfgActivity;
	public boolean isLoading() {
		return loading;
	}
	/**
	 * Message code 100 carries the access point list read by loadAccessPointsInfo; any other code,
	 * such as the 0 sent by loadRouterInfo, means the router fields are ready. Listener callbacks
	 * therefore run on the thread this handler is bound to, not on the loader threads.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 100){
				// Clearing first makes each load replace the list rather than append; a null
				// result (no socket, empty reply or no list key) leaves it empty.
				routerInfo.getAccessPoints().clear();
				if(msg.obj != null)
					routerInfo.getAccessPoints().addAll((List<WifiNetwork>) msg.obj);
				Configuration._instance.onAccessPointsInfoLoaded();
			}else
				Configuration._instance.onRouterInfoLoaded();
		}};

	/**
	 * Returns false when no configuration screen is registered, so callers need no null check.
	 */
	public static boolean checkAppEnterBackground(){
		if (cfgActivity != null) {
			return cfgActivity.checkAppEnterBackground();
		}else{
			return false;
		}
	}
	public static boolean checkAppEnterForeground(){
		if (cfgActivity != null) {
			return cfgActivity.checkAppEnterForeground();
		}else{
			return false;
		}
	}
	/**
	 * Private, so instance() is the way to get an object and callers share one listener list and
	 * cache.
	 */
	private Configuration(){
		routerInfo = new CacheInfo();
		listeners = new ArrayList<RouterInfoLoadedListener>();
	}
	/**
	 * Adding, removing and both notification loops lock the same object, so a list change from
	 * another thread waits until a loop in progress ends.
	 */
	public void addRouterInfoLoadedListener(RouterInfoLoadedListener listener){
		synchronized (this) {
			listeners.add(listener);
		}
	}
	public void removeRouterInfoLoadedListener(RouterInfoLoadedListener listener){
		synchronized (this) {
			listeners.remove(listener);
		}
	}
	/**
	 * Listeners are called in registration order while the lock is held.
	 */
	protected void onRouterInfoLoaded(){
		synchronized (this) {
			for(RouterInfoLoadedListener listener : listeners){
				listener.routerInfoLoaded();
			}
		}
	}
	protected void onAccessPointsInfoLoaded(){
		synchronized (this) {
			for(RouterInfoLoadedListener listener : listeners){
				listener.accessPointInfoLoaded();
			}
		}
	}
	
	/**
	 * The first call builds the object with an empty cache and no listeners; later calls return
	 * that same object.
	 */
	public static Configuration instance(){
		if(_instance == null){
			_instance = new Configuration();
		}
		return _instance;
	}
	/**
	 * Returns the phone's own Wi-Fi IPv4 address as dotted text, or null when Wi-Fi is off or the
	 * Wi-Fi service is unavailable.
	 */
	public String getLocalIPAddress(){
		String result = null;
		WifiManager wm = (WifiManager) Setting.getApplication().getSystemService(Context.WIFI_SERVICE);
		if(wm != null && wm.isWifiEnabled()){
			int value = wm.getConnectionInfo().getIpAddress();
			// WifiManager gives the address with the first octet in the lowest byte, so shifting
			// by 0, 8, 16 and 24 yields the octets in order; the byte cast plus & 0xff keeps each
			// in 0..255. Example: 0x0101A8C0 gives 192.168.1.1.
			result = ((byte)(value >>> 0) & 0xff) + "."
					+ ((byte)(value >>> 8) & 0xff) + "."
					+ ((byte)(value >>> 16) & 0xff) + "."
					+ ((byte)(value >>> 24) & 0xff);
		}
		return result;
	}
	/**
	 * Connects to port 5190 on the given host, after which reads wait at most 30 seconds. A failed
	 * connect prints the trace and returns null, which every caller treats as a reason to skip the
	 * command.
	 */
	private Socket aquireSocket(String ip){
		try{
			Socket socket = new Socket(ip, 5190);
			socket.setSoTimeout(30000);
			return socket;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	// Without a server set by the old home screen, the box that RouterController's discovery
	// found (its reply, or the "boxAddresses" setting) is used; with none found yet, no socket.
	private Socket aquireSocket(){
		String ip = serverIP;
		WebDavAccount box = StorageManager.getInstance().getCallback();
		if(ip == null && box != null)
			ip = box.getHost();
		return ip == null ? null : aquireSocket(ip);
	}
	public String getServerIP() {
		return serverIP;
	}
	/**
	 * An address set here wins over the StorageManager account host for all commands, except
	 * doSyncOnServer calls given their own address; null falls back to that host.
	 */
	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}
	public CacheInfo getRouterInfo() {
		return routerInfo;
	}
	/**
	 * Replacing the cache sends later loader writes and handler updates to the new object; code
	 * holding the old one sees no further changes.
	 */
	public void setRouterInfo(CacheInfo routerInfo) {
		this.routerInfo = routerInfo;
	}
	/**
	 * Starts a background thread that keeps polling the box until it has a full set of router
	 * details, then notifies listeners through the handler; does nothing while such a thread is
	 * already running.
	 */
	public void loadRouterInfo(){
		if(!loading){
			loading = true;
			new Thread(new Runnable(){
				// One round of seven reads, each on its own socket, in this order; the first
				// missing or invalid value (null text, battery below 0, channel 0 or less, no
				// access point) ends the round, while visibility cannot fail since it defaults to
				// false. Fields are written only after all reads succeed, so a failed round leaves
				// the previous values untouched.
				private boolean loadRouterInfo(){
					String ssid = getSSID();
					if(ssid == null) return false;
					int battery = getBattery();
					if(battery < 0) return false;
					String firmware = getFirmware();
					if(firmware == null) return false;
					boolean visible = isVisible();
					int channel = getChannel();
					if(channel <= 0) return false;
					String password = getWPAPassword();
					if(password == null) return false;
					WifiNetwork ap = getCurrentAccessPoint();
					if(ap == null) return false; 
					// All field are retrieved successfully.
					
					routerInfo.setName(ssid);
					routerInfo.setBattery(battery);
					routerInfo.setFirmware(firmware);
					routerInfo.setVisible(visible);
					routerInfo.setChannel(channel);
					routerInfo.setPassword(password);
					routerInfo.setUsedAccessPoint(ap);
					return true;
				}
				@Override
				public void run() {
					// Retries every second with no limit; an interrupt is printed and the loop
					// carries on.
					while(!loadRouterInfo()){
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Cleared before posting, so a listener that calls loadRouterInfo again from
					// its callback starts a fresh load.
					loading = false;
					handler.sendEmptyMessage(0);
				}
				
			}).start();
		}
	}
	public void loadAccessPointsInfo(){
		if(!loadingAccessPoints){
			loadingAccessPoints = true;
			new Thread(new Runnable(){
				private List<WifiNetwork> aps;
				private boolean loadAccessPointsInfo(){
					// Always reports success, so the list is read once; when the read fails aps
					// stays null and the handler leaves the cached list empty.
					aps = getAccessPoints();
					return true;
				}
				@Override
				public void run() {
					while(!loadAccessPointsInfo()){
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					loadingAccessPoints = false;
					// Code 100 tells the handler to copy aps into the cache before notifying.
					handler.obtainMessage(100, aps).sendToTarget();
				}
				
			}).start();
		}
	}
	// RouterController's exchange, which reads a reply that comes in several chunks, such as a
	// list of many access points, to its end.
	protected String sendCommand(Socket socket, String command){
		return RouterController.sendCommand(socket, command);
	}
	/**
	 * Accepts a null socket; a close error is only printed.
	 */
	private void closeSocket(Socket socket){
		if(socket != null){
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Trims whitespace and strips one pair of double quotes only when they are the first and last
	 * characters: "Home" with spaces around becomes Home, while 12 stays 12. Input that
	 * Utils.stringIsEmpty reports empty gives the empty string.
	 */
	private String trimText(String text){
		if(Utils.stringIsEmpty(text)){
			text = "";
		}else{
			text = text.trim();
			int start = text.indexOf((int)'"');
			int end = text.lastIndexOf((int)'"');
			if(start == 0 && end == text.length() - 1){
				text = text.substring(start + 1, end);
			}
		}
		return text;
	}
	/* get */
	public String getSSID(){
		// Null when there is no socket, the reply is empty or it lacks " ssid="; the key needs a
		// leading space, and everything after it to the end of the reply is kept, so a reply
		// ending in ssid="Home" gives Home.
		String ssid = null;
		Socket socket = aquireSocket();
		if(socket != null){
			String command = "get ssid";
			String result = sendCommand(socket, command);
			closeSocket(socket);
			if(!Utils.stringIsEmpty(result)){
				String identifier = " ssid=";
				int i = result.indexOf(identifier);
				if(i >= 0){
					result = result.substring(i + identifier.length());
					ssid = trimText(result);
				}
			}
		}
		return ssid;
	}
	public int getBattery(){
		// -1 means unread (no socket or no key), which loadRouterInfo treats as failure;
		// non-numeric text makes Integer.valueOf throw NumberFormatException out of this method.
		int battery = -1;
		Socket socket = aquireSocket();
		if(socket != null){
			String command = "get battery";
			String result = sendCommand(socket, command);
			closeSocket(socket);
			if(!Utils.stringIsEmpty(result)){
				String identifier = " battery=";
				int i = result.indexOf(identifier);
				if(i >= 0){
					result = result.substring(i + identifier.length());
					result = trimText(result);
					battery = Integer.valueOf(result);
				}
			}
		}
		return battery;
	}
	public String getFirmware(){
		// Null unless the reply has " firmware_version="; the value is returned as unquoted text,
		// not parsed.
		String firmware = null;
		Socket socket = aquireSocket();
		if(socket != null){
			String command = "get firmware_version";
			String result = sendCommand(socket, command);
			closeSocket(socket);
			if(!Utils.stringIsEmpty(result)){
				String identifier = " firmware_version=";
				int i = result.indexOf(identifier);
				if(i >= 0){
					result = result.substring(i + identifier.length());
					result = trimText(result);
					firmware = result;
				}
			}
		}
		return firmware;
	}
	public boolean isVisible(){
		// Only an exact on after unquoting counts as visible; off, any other value and an
		// unreachable box all give false.
		boolean visible = false;
		Socket socket = aquireSocket();
		if(socket != null){
			String command = "get broadcast_status";
			String result = sendCommand(socket, command);
			closeSocket(socket);
			if(!Utils.stringIsEmpty(result)){
				String identifier = " broadcast_status=";
				int i = result.indexOf(identifier);
				if(i >= 0){
					result = result.substring(i + identifier.length());
					result = trimText(result);
					visible = "on".equals(result);
				}
			}
		}
		return visible;
	}
	public boolean isSecured(){
		// Unlike isVisible, any value other than exactly none counts as secured; an unreachable
		// box gives false.
		boolean secured = false;
		Socket socket = aquireSocket();
		if(socket != null){
			String command = "get wpa2_status";
			String result = sendCommand(socket, command);
			closeSocket(socket);
			if(!Utils.stringIsEmpty(result)){
				String identifier = " wpa2_status=";
				int i = result.indexOf(identifier);
				if(i >= 0){
					result = result.substring(i + identifier.length());
					result = trimText(result);
					secured = !"none".equals(result);
				}
			}
		}
		return secured;
	}
	public String getWPAPassword(){
		// Returned as the box sends it after unquoting; null when it cannot be read.
		String password = null;
		Socket socket = aquireSocket();
		if(socket != null){
			String command = "get wpa2_password";
			String result = sendCommand(socket, command);
			closeSocket(socket);
			if(!Utils.stringIsEmpty(result)){
				String identifier = " wpa2_password=";
				int i = result.indexOf(identifier);
				if(i >= 0){
					result = result.substring(i + identifier.length());
					result = trimText(result);
					password = result;
				}
			}
		}
		return password;
	}
	public int getChannel(){
		// -1 when unread, and loadRouterInfo also rejects 0; non-numeric text throws
		// NumberFormatException.
		int channel = -1;
		Socket socket = aquireSocket();
		if(socket != null){
			String command = "get wireless_channel";
			String result = sendCommand(socket, command);
			closeSocket(socket);
			if(!Utils.stringIsEmpty(result)){
				String identifier = " wireless_channel=";
				int i = result.indexOf(identifier);
				if(i >= 0){
					result = result.substring(i + identifier.length());
					result = trimText(result);
					channel = Integer.valueOf(result);
				}
			}
		}
		return channel;
	}
	public void doSyncOnServer(String serverIP){
		// Uses the given address when non-null, else serverIP or the account host; the reply is
		// not checked. Shares the lock of the listener methods, so it waits for a notification
		// loop in progress.
		synchronized (this) {
			Socket socket = serverIP != null ? aquireSocket(serverIP) : aquireSocket();
			if(socket != null){
				String command = "set do_sync=\"1\"";
				sendCommand(socket, command);
				closeSocket(socket);
			}
		}
	}
	/**
	 * Reads the network the box itself joins. Values are cut between the keys, so the reply must
	 * list them as ssid, security, status: ap_environment="Cafe" ap_environment_security="on"
	 * ap_environment_status="off" gives Cafe, secured, not connected. Null when any key is
	 * missing.
	 */
	public WifiNetwork getCurrentAccessPoint(){
		WifiNetwork ap = null;
		Socket socket = aquireSocket();
		if(socket != null){
			String command = "get ap_environment ap_environment_security ap_environment_status";
			String result = sendCommand(socket, command);
			closeSocket(socket);
			if(!Utils.stringIsEmpty(result)){
				String ssidKey = " ap_environment=";
				String securityKey = " ap_environment_security=";
				String statusKey = " ap_environment_status=";
				int ssidIndex = result.indexOf(ssidKey);
				int securityIndex = result.indexOf(securityKey);
				int statusIndex = result.indexOf(statusKey);
				if(ssidIndex >= 0 && securityIndex >= 0 && statusIndex >= 0){
					String ssid = result.substring(ssidIndex + ssidKey.length(), securityIndex);
					String security = result.substring(securityIndex + securityKey.length(), statusIndex);
					String status = result.substring(statusIndex + statusKey.length());
					ssid = trimText(ssid);
					security = trimText(security);
					status = trimText(status);
					ap = new WifiNetwork();
					ap.setSsid(ssid);
					// Security here is on or not, whereas isSecured and getAccessPoints test for
					// none and NONE.
					ap.setSecured("on".equals(security));
					ap.setConnected("on".equals(status));
				}
			}
		}
		return ap;
	}
	/**
	 * Returns null when the box is unreachable or the reply lacks " wifi_ap_environment=", but an
	 * empty list when that key is present with no complete entry.
	 */
	public List<WifiNetwork> getAccessPoints(){
		List<WifiNetwork> aps = null;
		Socket socket = aquireSocket();
		int ssidIndex, securityIndex, signalIndex;
		if(socket != null){
			String command = "get wifi_ap_environment";
			String result = sendCommand(socket, command);
			closeSocket(socket);
			if(!Utils.stringIsEmpty(result)){
				String identifier = " wifi_ap_environment=";
				ssidIndex = result.indexOf(identifier);
				if(ssidIndex >= 0){	// get all items
					result = result.substring(ssidIndex + identifier.length());
					int last = 0;
					WifiNetwork ap;
					aps = new ArrayList<WifiNetwork>();
					String ssidKey = ".SSID=";
					String securityKey = " Security=";
					String signalKey = " Signal=";
					while(true){
						// All three keys are searched from the end of the previous entry; the loop
						// stops once any of them is not found.
						ssidIndex = result.indexOf(ssidKey, last);
						securityIndex = result.indexOf(securityKey, last);
						signalIndex = result.indexOf(signalKey, last);
						if(ssidIndex < 0 || securityIndex < 0 || signalIndex < 0) break;
						// an entry ends at the line break before the next ".SSID=", or at the end
						int entryEnd = result.indexOf(ssidKey, signalIndex);
						if(entryEnd < 0){
							entryEnd = result.length();
						}else{
							entryEnd = result.lastIndexOf("\n", entryEnd);
						}
						last = entryEnd;
						// Example: for 1.SSID="A" Security=WPA2 Signal=70, a line break, then
						// 2.SSID="B" Security=NONE Signal=40, the first pass ends at that line
						// break and gives A, secured, 70; the second ends at the text's end and
						// gives B, open, 40; the third finds no key and stops.
						String ssid = result.substring(ssidIndex + ssidKey.length(), securityIndex);
						String security = result.substring(securityIndex + securityKey.length(), signalIndex);
						String signal = result.substring(signalIndex + signalKey.length(), entryEnd);
						ssid = trimText(ssid);
						security = trimText(security);
						signal = trimText(signal);
						ap = new WifiNetwork();
						ap.setSsid(ssid);
						// Only the exact uppercase NONE marks an open network.
						ap.setSecured(!"NONE".equals(security));
						// Non-numeric signal text throws NumberFormatException, abandoning the
						// whole list.
						ap.setSignal(Integer.valueOf(signal));
						aps.add(ap);
					}
				}
			}
		}
		return aps;
	}
	/* set */
	public void setAccessPoint(WifiNetwork ap){
		// Values are sent between double quotes, so when RouterController.hasQuote flags the SSID,
		// or the password of a secured network, nothing is sent; an open network sends only the
		// SSID.
		String command;
		if(RouterController.hasQuote(ap.getSsid()) || (ap.isSecured() && RouterController.hasQuote(ap.getPassword())))
			return;
		Socket socket = aquireSocket();
		if(socket != null){
			if(!ap.isSecured())
				command = "set ap_environment=\"" + ap.getSsid() + "\"";
			else
				command = "set ap_environment=\"" + ap.getSsid() + "\" ap_environment_password=\"" + ap.getPassword() + "\"";
			String result = sendCommand(socket, command);
			closeSocket(socket);
			if(!Utils.stringIsEmpty(result)){
				String identifier = " ssid ";
				int i = result.indexOf(identifier);
				if(i >= 0){
					result = result.substring(i + identifier.length());
					result = trimText(result);
				}
			}
		}
	}
	/**
	 * Returns without contacting the box when hasQuote flags the name, since the value is sent
	 * inside double quotes.
	 */
	public void setSSID(String ssid){
		String command;
		if(RouterController.hasQuote(ssid))
			return;
		Socket socket = aquireSocket();
		if(socket != null){
			command = "set ssid=\"" + ssid + "\"";
			String result = sendCommand(socket, command);
			closeSocket(socket);
			if(!Utils.stringIsEmpty(result)){
				String identifier = " ssid ";
				int i = result.indexOf(identifier);
				if(i >= 0){
					result = result.substring(i + identifier.length());
					result = trimText(result);
				}
			}
		}
	}
	/**
	 * An int holds no quote, so no check is made; the value is still sent quoted, as in
	 * wireless_channel="6".
	 */
	public void setChannel(int channel){
		String command;
		Socket socket = aquireSocket();
		if(socket != null){
			command = "set wireless_channel=\"" + channel + "\"";
			String result = sendCommand(socket, command);
			closeSocket(socket);
			if(!Utils.stringIsEmpty(result)){
				String identifier = " wireless_channel ";
				int i = result.indexOf(identifier);
				if(i >= 0){
					result = result.substring(i + identifier.length());
					result = trimText(result);
				}
			}
		}
	}
	/**
	 * Sends on or off, the same words isVisible reads back.
	 */
	public void setVisible(boolean visible){
		String command;
		Socket socket = aquireSocket();
		if(socket != null){
			String broadcast_status = visible ? "on" : "off";
			command = "set broadcast_status=\"" + broadcast_status + "\"";
			String result = sendCommand(socket, command);
			closeSocket(socket);
			if(!Utils.stringIsEmpty(result)){
				String identifier = " broadcast_status ";
				int i = result.indexOf(identifier);
				if(i >= 0){
					result = result.substring(i + identifier.length());
					result = trimText(result);
				}
			}
		}
	}
	/**
	 * Nothing is sent when hasQuote flags the password.
	 */
	public void setWPAPassword(String password){
		String command;
		if(RouterController.hasQuote(password))
			return;
		Socket socket = aquireSocket();
		if(socket != null){
			command = "set wpa2_password=\"" + password + "\"";
			String result = sendCommand(socket, command);
			closeSocket(socket);
			if(!Utils.stringIsEmpty(result)){
				String identifier = " wpa2_password ";
				int i = result.indexOf(identifier);
				if(i >= 0){
					result = result.substring(i + identifier.length());
					result = trimText(result);
				}
			}
		}
	}
}
