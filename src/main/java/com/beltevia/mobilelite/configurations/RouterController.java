/*
 * Configures and queries a networked device over short-lived TCP connections to port 5190 on the
 * host set by setHost. Each getter or setter opens a socket with connect, sends one text command
 * through sendCommand, and closes the socket. It then finds a marker such as " ssid=" in the reply
 * and cuts the value out with substring and unquote. refreshStatus chains several such reads and
 * copies the results into the shared CacheInfo that getStatus returns. A lazily created singleton
 * starts a listener thread in its constructor, start2 launches the poll runnable while running is
 * false, and every access to the listener list synchronizes on the instance.
 */
package com.beltevia.mobilelite.configurations;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;

import com.beltevia.mobilelite.storage.FileUtils;
import com.beltevia.mobilelite.storage.StorageManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public final class RouterController {
	/**
	 * Splits an int into four bytes, least significant first: 0x01020304 gives {0x04, 0x03, 0x02,
	 * 0x01}.
	 */
	public static byte[] intToBytes(int i) {
		byte[] intBuf = new byte[4];
		intBuf[0] = (byte) (i >>> 0);
		intBuf[1] = (byte) (i >>> 8);
		intBuf[2] = (byte) (i >>> 16);
		intBuf[3] = (byte) (i >>> 24);
		return intBuf;
	}

	/**
	 * Started on a new thread by start2; like worker and handler, it is built with a reference to
	 * this controller.
	 */
	private Runnable	pollRunnable	= new WifiProbeSender(this);
	/**
	 * Started in the private constructor, so it runs as soon as getInstance first creates the
	 * singleton.
	 */
	private Thread		worker			= new Thread(new WifiProbeListener(this));
	public Handler		handler			= new WifiEventHandler(this);

	/**
	 * refreshStatus writes into this one object instead of replacing it, so a reference obtained
	 * from getStatus sees later refreshes; getMultipleSsids reads its multipleSsids list.
	 */
	private CacheInfo			status			= new CacheInfo();
	private List<Object>		pending			= new ArrayList<Object>();
	/**
	 * Guarded by synchronized(this) in addListener, removeListener and the three notify methods.
	 */
	private List<StatusListener>	listeners		= new ArrayList<StatusListener>();
	static RouterController	instance;
	private String			host;
	/**
	 * Set by start2 so that a second call does not start another poll thread; read by isRunning.
	 */
	boolean					running;

	private RouterController() {
		worker.start();
	}

	// Sends a command prefixed with the local IP and waits up to ~10s for a reply.
	static String sendCommand(Socket socket, String command) {
		String result = null;
		// localIpAddress returns null when Wi-Fi is off, and string concatenation then puts the
		// text "null" into the prefix.
		command = "wi-drivec=" + RouterController.localIpAddress() + " " + command;
		try {
			OutputStream outStream = socket.getOutputStream();
			InputStream in = socket.getInputStream();
			DataOutputStream out = new DataOutputStream(outStream);
			DataInputStream input = new DataInputStream(in);
			// String.getBytes uses the platform default charset, and the command is written with
			// no terminator or length prefix.
			out.write(command.getBytes());
			out.flush();
			byte[] buffer = new byte[4096];
			int waits = 0;
			int length;
			// Polls every 100 ms, up to 100 times, until bytes arrive or input is shut down; after
			// that the read below runs anyway and may block until the 60 s timeout that connect
			// sets.
			while (input.available() == 0)
				if (!socket.isInputShutdown() && waits < 100) {
					Thread.sleep(100);
					waits++;
					continue;
				} else {
					break;
				}
			try {
				// After the first chunk, the loop sleeps 100 ms and reads again while bytes remain
				// available, doubling a full buffer (4096, then 8192, and so on). It stops at the
				// first pause with nothing available.
				length = input.read(buffer, 0, 4096);
				while (length > 0) {
					Thread.sleep(100);
					if (input.available() == 0)
						break;
					if (length == buffer.length)
						buffer = Arrays.copyOf(buffer, buffer.length * 2);
					int count = input.read(buffer, length, buffer.length - length);
					if (count < 0)
						break;
					length += count;
				}
			} catch (Exception e) {
				// A read timeout yields an empty reply of length 0; other exceptions reach the
				// outer catch, and the method returns null.
				if ((e instanceof SocketTimeoutException))
					length = 0;
				else
					throw e;
			}
			// If the first read hits end of stream it returns -1, so result stays null; a timeout
			// produces "" instead.
			if (length >= 0) {
				result = new String(buffer, 0, length);
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** The box's key="value" commands can't carry a double quote. */
	static boolean hasQuote(String text) {
		// A null text counts as having no quote.
		return text != null && text.indexOf('"') >= 0;
	}

	/**
	 * Close failures are printed and swallowed, so callers can close unconditionally after each
	 * command.
	 */
	private static void closeSocket(Socket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The first call also starts the worker thread through the constructor.
	 */
	public static RouterController getInstance() {
		if (instance == null) {
			instance = new RouterController();
		}
		return instance;
	}

	/**
	 * Returns null for an empty host or a failed connection, and every caller checks for null
	 * before sending.
	 */
	private static Socket connect(String host) {
		Socket result = null;
		if (!TextUtils.isEmpty(host)) {
			Socket s = new Socket();
			try {
				s.setKeepAlive(true);
				s.setReuseAddress(true);
				s.setTcpNoDelay(false);
				// Reads may block up to 60 s, while the connect attempt below is limited to 1000
				// ms.
				s.setSoTimeout(60000);
				s.setReceiveBufferSize(4096);
				s.setSendBufferSize(4096);
				s.connect(new InetSocketAddress(host, 5190), 1000);
				result = s;
			} catch (IOException e) {
				e.printStackTrace();
				// Closes the unconnected socket on failure so it is not left open.
				try {
					s.close();
				} catch (Exception e2) {
				}
			}
		}
		return result;
	}

	// Trims the value and strips surrounding double quotes, or single quotes if no double quote is present.
	private static String unquote(String value) {
		String result;
		// Whatever FileUtils.isEmpty reports as empty becomes "", so callers never receive null
		// from here.
		if (FileUtils.isEmpty(value)) {
			result = "";
		} else {
			result = value.trim();
			int firstDouble = result.indexOf('"');
			int firstSingle = result.indexOf('\'');
			int lastDouble = result.lastIndexOf('"');
			int lastSingle = result.lastIndexOf('\'');
			// Double quotes win when present. For example, "abc" surrounded by spaces trims to
			// "abc" with start 0 and end 4, which is length minus 1, and yields abc; 'a' "b" has
			// its first double quote at index 4, so only the trim applies.
			int start = firstDouble >= 0 ? firstDouble : firstSingle;
			int end = firstDouble >= 0 ? lastDouble : lastSingle;
			if (start == 0) {
				if (end == result.length() - 1) {
					start++;
					result = result.substring(start, end);
				}
			}
		}
		return result;
	}

	/**
	 * WifiManager reports the IPv4 address as an int with the first octet in the low byte:
	 * 0x0101A8C0 becomes 192.168.1.1. Returns null when the manager is missing or Wi-Fi is
	 * disabled.
	 */
	private static String localIpAddress() {
		String localip = null;
		Context context = StorageManager.getApp();
		final WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wm != null)
			if (wm.isWifiEnabled()) {
				int ip = wm.getConnectionInfo().getIpAddress();
				// The (byte) cast followed by & 0xFF keeps each octet in the range 0 to 255.
				localip = ((byte) (ip >>> 0) & 0xFF) + "." + ((byte) (ip >>> 8) & 0xFF) + "." + ((byte) (ip >>> 16) & 0xFF) + "."
						+ ((byte) (ip >>> 24) & 0xFF);
			}
		return localip;
	}

	/**
	 * Returns null when there is no connection, no reply or no marker, and otherwise a list that
	 * may be empty.
	 */
	private List<WifiNetwork> getMultipleSsids() {
		List<WifiNetwork> multiples = null;
		Socket s = connect(host);
		if (s != null) {
			String result = sendCommand(s, "get multiple_ssid");
			closeSocket(s);
			if (!FileUtils.isEmpty(result)) {
				int idx = result.indexOf(" multiple_ssid=");
				if (idx >= 0) {
					// 15 is the length of " multiple_ssid=".
					result = result.substring(15 + idx);
					result = unquote(result);
					// Matches entries such as 1.SSID="Home" and captures Home; the lazy .+? stops
					// at the first closing quote.
					Pattern p = Pattern.compile("\\d+\\.SSID\\=\"((.+?))\"", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
					Matcher m = p.matcher(result);
					multiples = new ArrayList<WifiNetwork>();
					List<WifiNetwork> knowns = new ArrayList<WifiNetwork>();
					if (status != null && status.multipleSsids != null)
						knowns.addAll(status.multipleSsids);
					while (m.find()) {
						if (m.groupCount() < 2)
							continue;
						String ssid = unquote(m.group(1));
						boolean exists = false;
						// Reuses the cached WifiNetwork with the same ssid so its other fields
						// survive; unknown names get a new entry with an empty bssid.
						for (WifiNetwork net : knowns) {
							if (!TextUtils.equals(net.ssid, ssid))
								continue;
							exists = true;
							multiples.add(net);
							break;
						}

						if (!exists) {
							WifiNetwork net = new WifiNetwork();
							net.ssid = ssid;
							net.bssid = "";
							multiples.add(net);
						}
					}
				}
			}
		}
		return multiples;
	}

	public final void setApEnvironment(WifiNetwork wifi) {
		// Sends nothing when a value that would be embedded between quotes contains a double
		// quote.
		if (hasQuote(wifi.ssid) || (wifi.secured && hasQuote(wifi.password)))
			return;
		// For example, ssid Home, secured, with password pw gives: set ap_environment="Home"
		// ap_environment_password="pw".
		String command = "set ap_environment=\"" + wifi.ssid + "\"";
		if (wifi.secured) {
			command = command + " ap_environment_password=\"" + wifi.password + "\"";
		}
		Socket s = connect(host);
		if (s != null) {
			String result = sendCommand(s, command);
			closeSocket(s);
			if (!FileUtils.isEmpty(result)) {
				int idx = result.indexOf(" ssid ");
				if (idx >= 0) {
					result = result.substring(6 + idx);
					result = unquote(result);
				}

			}
		}
	}

	public final void addListener(StatusListener listener) {
		synchronized (this) {
			listeners.add(listener);
		}
	}

	public final void setHost(String value) {
		host = value;
	}

	public final void setBroadcast(boolean enabled) {
		Socket s = connect(host);
		if (s != null) {
			// Sends broadcast_status="on" or "off"; the parsed reply does not change any state.
			String result = sendCommand(s, "set broadcast_status=\"" + (enabled ? "on" : "off") + "\"");
			closeSocket(s);
			if (!FileUtils.isEmpty(result)) {
				int idx = result.indexOf(" broadcast_status ");
				if (idx >= 0) {
					result = result.substring(18 + idx);
					result = unquote(result);
				}
			}
		}
	}

	public final boolean isRunning() {
		return running;
	}

	/**
	 * Returns true only when the text after the echoed key list (39 characters, leading and
	 * trailing spaces included) unquotes to exactly "ok".
	 */
	public final boolean set3gSettings(String apn, String pin, String dial, String user, String pass) {
		boolean result = false;
		Socket s = connect(host);
		if (s != null) {
			String reply = sendCommand(s, "set 3g_user=\"" + user + "\" 3g_pass=\"" + pass + "\" 3g_apn=\"" + apn + "\" 3g_pin=\"" + pin
					+ "\" 3g_dial=\"" + dial + "\"");
			closeSocket(s);
			if (!FileUtils.isEmpty(reply)) {
				int idx = reply.indexOf(" 3g_user 3g_pass 3g_apn 3g_pin 3g_dial ");
				if (idx >= 0) {
					reply = reply.substring(39 + idx);
					reply = unquote(reply);
					result = "ok".equals(reply);
				}
			}

		}
		return result;
	}

	public final void start2() {
		if (!running) {
			running = true;
			new Thread(pollRunnable).start();
		}
	}

	/**
	 * For channel 6 the command is set wireless_channel="6".
	 */
	public final void setWirelessChannel(int channel) {
		Socket s = connect(host);
		if (s != null) {
			String command = "set wireless_channel=\"" + channel + "\"";

			String result = sendCommand(s, command);
			closeSocket(s);
			if (!FileUtils.isEmpty(result)) {
				int idx = result.indexOf(" wireless_channel ");
				if (idx >= 0) {
					result = result.substring(18 + idx);
					result = unquote(result);
				}
			}
		}
	}

	public final void removeListener(StatusListener listener) {
		synchronized (this) {
			listeners.remove(listener);
		}
	}

	/**
	 * Returns true when the text after " ssid " (6 characters) in the reply unquotes to "ok", and
	 * false otherwise.
	 */
	public final boolean setSsid(String ssid) {
		boolean result = false;
		Socket s = connect(host);
		if (s != null) {
			String command = "set ssid=\"" + ssid + "\"";
			String reply = sendCommand(s, command);
			closeSocket(s);
			if (!FileUtils.isEmpty(reply)) {
				int idx = reply.indexOf(" ssid ");
				if (idx >= 0) {
					reply = reply.substring(6 + idx);
					reply = unquote(reply);
					return TextUtils.equals(reply, "ok");
				}
			}
		}
		return result;
	}

	public final void setWpa2Password(String password) {
		Socket s = connect(host);
		if (s != null) {
			String command = "set wpa2_password=\"" + password + "\"";
			String result = sendCommand(s, command);
			closeSocket(s);
			if (!FileUtils.isEmpty(result)) {
				int idx = result.indexOf(" wpa2_password ");
				if (idx >= 0) {
					result = result.substring(15 + idx);
					result = unquote(result);
				}
			}
		}
	}

	/**
	 * Returns true when the text after " shutdown_time " unquotes to "ok"; the timeout is sent as
	 * given, with no range check.
	 */
	public final boolean setShutdownTime(int timeout) {
		boolean result = false;
		Socket s = connect(host);
		if (s != null) {
			String command = "set shutdown_time=\"" + timeout + "\"";
			String reply = sendCommand(s, command);
			closeSocket(s);
			if (!FileUtils.isEmpty(reply)) {
				int idx = reply.indexOf(" shutdown_time ");
				if (idx >= 0) {
					reply = reply.substring(15 + idx);
					reply = unquote(reply);
					result = "ok".equals(reply);
				}
			}
		}
		return result;
	}

	public final CacheInfo getStatus() {
		return status;
	}

	/**
	 * Returns true when the reply after " multiple_ssid " unquotes to "ok".
	 */
	public final boolean removeMultipleSsid(String ssid) {
		boolean ok = false;
		Socket s = connect(host);
		if (s != null) {
			String command = "remove multiple_ssid=\"" + ssid + "\"";
			String reply = sendCommand(s, command);
			closeSocket(s);
			if (!FileUtils.isEmpty(reply)) {
				int idx = reply.indexOf(" multiple_ssid ");
				if (idx >= 0) {
					reply = reply.substring(15 + idx);
					reply = unquote(reply);
					return "ok".equals(reply);
				}
			}
		}
		return ok;
	}

	/**
	 * Reads ssid, battery, firmware, broadcast, channel, password, access-point environment,
	 * shutdown time and 3G settings, one connection each, up to nine in all. A null ssid, a
	 * battery below 0, a null firmware, a channel of 0 or less, a null password or a null
	 * environment stops the refresh, leaves status untouched and returns false.
	 */
	public final boolean refreshStatus() {
		boolean refreshed = false;
		int i;
		String ssid = getSsid();
		if (ssid != null) {
			int battery = -1;
			Socket s = connect(host);
			if (s != null) {
				String result = sendCommand(s, "get battery");
				closeSocket(s);
				if (!FileUtils.isEmpty(result)) {
					int idx = result.indexOf(" battery=");
					if (idx >= 0) {
						result = result.substring(9 + idx);
						result = unquote(result);
						// Integer.valueOf throws NumberFormatException on a non-numeric reply, and
						// the exception propagates out of refreshStatus.
						battery = Integer.valueOf(result);
					}
				}
			}
			if (battery >= 0) {
				String firmwareVersion = getFirmwareVersion();
				if (firmwareVersion != null) {
					boolean broadcastOn = false;
					s = connect(host);
					if (s != null) {
						String reply = sendCommand(s, "get broadcast_status");
						closeSocket(s);
						if (!FileUtils.isEmpty(reply)) {
							int idx = reply.indexOf(" broadcast_status=");
							if (idx >= 0) {
								reply = reply.substring(18 + idx);
								reply = unquote(reply);
								// A missing or failed broadcast read does not stop the refresh;
								// visible is then stored as false.
								broadcastOn = "on".equals(reply);
							}
						}
					}
					int channel = -1;
					s = connect(host);
					if (s != null) {
						String reply = sendCommand(s, "get wireless_channel");
						closeSocket(s);
						if (!FileUtils.isEmpty(reply)) {
							int idx = reply.indexOf(" wireless_channel=");
							if (idx >= 0) {
								reply = reply.substring(18 + idx);
								reply = unquote(reply);
								channel = Integer.valueOf(reply);
							}
						}
					}
					if (channel > 0) {
						String password = getWpa2Password();
						if (password != null) {
							WifiNetwork wifi = null;
							wifi = getApEnvironment();
							if (wifi != null) {
								int shutdownTime = 0;
								s = connect(host);
								if (s != null) {
									String reply = RouterController.sendCommand(s, "get shutdown_time");
									RouterController.closeSocket(s);
									if (!FileUtils.isEmpty(reply)) {
										int idx = reply.indexOf(" shutdown_time=");
										if (idx >= 0) {
											reply = reply.substring(15 + idx);
											reply = RouterController.unquote(reply);
											// A failed shutdown read leaves 0 and does not stop
											// the refresh.
											shutdownTime = Integer.valueOf(reply).intValue();
										}
									}
								}
								// These fields are written only after every gating read succeeded,
								// so a failed refresh keeps the previous values.
								status.ssid = ssid;
								status.batteryLevel = battery;
								status.firmwareVersion = firmwareVersion;
								status.visible = broadcastOn;
								status.channel = channel;
								status.password = password;
								status.wifiNetwork = wifi;
								status.shutdownMinutes = shutdownTime;
								refreshed = true;
								CacheInfo st = status;
								s = RouterController.connect(host);
								if (s != null) {
									String reply = RouterController.sendCommand(s, "get 3g_user 3g_pass 3g_apn 3g_pin 3g_dial");
									RouterController.closeSocket(s);
									if (!FileUtils.isEmpty(reply)) {
										i = reply.indexOf(" 3g_user");
										if (i >= 0) {
											reply = reply.substring(i);
											// unquote leaves the multi-key text unchanged, because
											// its first double quote is not at index 0. The
											// leading space makes the first key match \s3g_ as
											// well. For example, ' 3g_user="u" 3g_pass="p"' splits
											// into "", user="u" and pass="p".
											reply = " " + RouterController.unquote(reply);

											String[] fields = reply.split("\\s3g_");

											int len = fields.length;

											for (int j = 0; j < len; j++) {
												String field = fields[j];
												String value = "";
												i = field.indexOf('=');
												if (i > 0) {
													// For user="u", the value is u, and user="" gives an
													// empty string.
													value = RouterController.unquote(field.substring(i + 1));
												}
												// Fields count only when the value is quoted, so
												// user=u is ignored; apn is stored in mobileConfig.
												if (field.startsWith("user=\""))
													st.user = value;
												if (field.startsWith("pass=\""))
													st.pass = value;
												if (field.startsWith("apn=\""))
													st.mobileConfig = value;
												if (field.startsWith("pin=\""))
													st.pin = value;
												if (field.startsWith("dial=\""))
													st.dial = value;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return refreshed;
	}

	/**
	 * Calls onError on each listener while holding the lock, so add and remove calls from other
	 * threads wait until the loop ends.
	 */
	protected final void onStatusChanged() {
		synchronized (this) {
			Iterator<StatusListener> itr = listeners.iterator();

			while (itr.hasNext()) {
				itr.next().onError();
			}
		}
	}

	/**
	 * Calls onStart on each listener under the same lock.
	 */
	protected final void onConnected() {
		synchronized (this) {
			Iterator<StatusListener> itr = listeners.iterator();

			while (itr.hasNext()) {
				itr.next().onStart();
			}
		}
	}

	/**
	 * Calls onStop on each listener under the same lock.
	 */
	protected final void onDisconnected() {
		synchronized (this) {
			Iterator<StatusListener> itr = listeners.iterator();

			while (itr.hasNext())
				itr.next().onStop();
		}
	}

	/**
	 * For a reply containing ssid="Home", the text after " ssid=" (6 characters) unquotes to Home;
	 * the method returns null when there is no connection or no marker.
	 */
	public final String getSsid() {
		String value = null;
		Socket s = connect(host);
		if (s != null) {
			String result = sendCommand(s, "get ssid");
			closeSocket(s);
			if (!FileUtils.isEmpty(result)) {
				int idx = result.indexOf(" ssid=");
				if (idx >= 0) {
					result = result.substring(6 + idx);
					value = unquote(result);
				}
			}
		}
		return value;
	}

	public final String getFirmwareVersion() {
		String value = null;
		Socket s = connect(host);
		if (s != null) {
			String result = sendCommand(s, "get firmware_version");
			closeSocket(s);
			if (!FileUtils.isEmpty(result)) {
				int idx = result.indexOf(" firmware_version=");
				if (idx >= 0) {
					// 18 is the length of " firmware_version=".
					result = result.substring(18 + idx);
					value = unquote(result);
				}
			}
		}
		return value;
	}

	public final String getWpa2Password() {
		String value = null;
		Socket s = connect(host);
		if (s != null) {
			String result = sendCommand(s, "get wpa2_password");
			closeSocket(s);
			if (!FileUtils.isEmpty(result)) {
				int idx = result.indexOf(" wpa2_password=");
				if (idx >= 0) {
					// 15 is the length of " wpa2_password=".
					result = result.substring(15 + idx);
					value = unquote(result);
				}
			}
		}
		return value;
	}

	public final void syncSettings() {
		// Holds the instance lock for the whole network exchange, so listener registration and
		// notification block until the exchange ends; the reply is ignored.
		synchronized (this) {
			Socket s = connect(host);
			if (s != null) {
				sendCommand(s, "set do_sync=\"1\"");
				closeSocket(s);
			}
		}
	}

	public final WifiNetwork getApEnvironment() {
		WifiNetwork network = null;

		Socket s = connect(host);
		if (s != null) {
			int securityIndex;
			String result = sendCommand(s, "get ap_environment ap_environment_security ap_environment_status");
			closeSocket(s);
			if (!FileUtils.isEmpty(result)) {
				int ssidIndex = result.indexOf(" ap_environment=");
				securityIndex = result.indexOf(" ap_environment_security=");
				int statusIndex = result.indexOf(" ap_environment_status=");
				// The substrings assume the keys appear in the order ssid, security, status. For
				// example, ap_environment="Home" ap_environment_security="on"
				// ap_environment_status="off" gives ssid Home, secured true and connected false.
				if (ssidIndex >= 0 && securityIndex >= 0 && statusIndex >= 0) {
					String ssid = result.substring(16 + ssidIndex, securityIndex);
					String secured = result.substring(25 + securityIndex, statusIndex);
					// This local status is the reply text and shadows the cache field.
					String status = result.substring(23 + statusIndex);

					ssid = unquote(ssid);
					secured = unquote(secured);
					status = unquote(status);
					network = new WifiNetwork();

					network.ssid = ssid;
					network.secured = "on".equals(secured);
					network.connected = "on".equals(status);

					// The literal text "null" from the device becomes an empty ssid.
					if (TextUtils.equals("null", ssid))
						network.ssid = "";
				}
			}
		}
		return network;
	}

	/**
	 * Parses entries such as 1.SSID="Home" Security="WPA2" Signal="70". Each entry ends at the
	 * newline before the next ".SSID=" or at the end of the text, and offset then moves to that
	 * point. Any exception ends parsing but keeps the entries found so far.
	 */
	public final List<WifiNetwork> scanWifiNetworks() {
		String envs = null;
		List<WifiNetwork> res = new ArrayList<WifiNetwork>();

		Socket s = connect(host);
		if (s != null) {
			String result = sendCommand(s, "get wifi_ap_environment");
			closeSocket(s);
			if (!FileUtils.isEmpty(result)) {
				int idx = result.indexOf(" wifi_ap_environment=");
				if (idx >= 0) {
					result = result.substring(21 + idx);
					envs = result;
					int offset = 0;
					try {
						while (true) {
							String ssidAt = ".SSID=";
							int ssidIndex = envs.indexOf(ssidAt, offset);
							String secAt = " Security=";
							int securityIndex = envs.indexOf(secAt, offset);
							String sigAt = " Signal=";
							int signalIndex = envs.indexOf(sigAt, offset);
							if (ssidIndex >= 0 && securityIndex >= 0 && signalIndex >= 0) {
								ssidAt = ".SSID=";
								int entryEnd = envs.indexOf(ssidAt, signalIndex);
								if (entryEnd < 0) {
									entryEnd = envs.length();
								} else {
									entryEnd = envs.lastIndexOf("\n", entryEnd);
								}

								String ssid = envs.substring(ssidIndex + ssidAt.length(), securityIndex);
								String secured = envs.substring(securityIndex + secAt.length(), signalIndex);
								String signal = envs.substring(signalIndex + sigAt.length(), entryEnd);

								ssid = unquote(ssid);
								secured = unquote(secured);
								signal = unquote(signal);

								WifiNetwork net = new WifiNetwork();
								net.ssid = ssid;
								// Only the exact text NONE counts as unsecured. The bssid field
								// receives a security label, so Security="WPA1 WPA2" gives
								// WPA1/WPA2.
								net.secured = !"NONE".equals(secured);

								int wep = secured.indexOf("WEP");
								int wpa1 = secured.indexOf("WPA1");
								int wpa2 = secured.indexOf("WPA2");
								net.bssid = "";
								if (wep >= 0)
									net.bssid = "WEP";
								if (wpa1 >= 0) {
									if (net.bssid.length() > 0)
										net.bssid = net.bssid + "/";
									net.bssid = net.bssid + "WPA1";
								}
								if (wpa2 >= 0) {
									if (net.bssid.length() > 0)
										net.bssid = net.bssid + "/";
									net.bssid = net.bssid + "WPA2";
								}
								// A non-numeric signal throws here, which ends the loop through
								// the surrounding catch.
								net.signalLevel = Integer.valueOf(signal);

								res.add(net);

								offset = entryEnd;
								continue;
							}
							break;
						}
					} catch (Exception e2) {
					}

					try {
						// Opens a second connection and marks scan results whose ssid matches a
						// configured multiple SSID as removable; failures here are ignored.
						List<WifiNetwork> multiples = getMultipleSsids();
						if (multiples != null)
							for (WifiNetwork multiple : multiples) {
								for (WifiNetwork network : res) {
									if (!TextUtils.equals(multiple.ssid, network.ssid))
										continue;
									network.removable = true;
									break;
								}
							}
					} catch (Exception e2) {
					}
				}
			}
		}
		return res;
	}

	/**
	 * Returns true when the text after " reboot " unquotes to "ok" in any letter case.
	 */
	public final boolean reboot() {
		boolean ok = false;
		Socket s = connect(host);
		if (s != null) {
			String command = "set reboot=\"1\"";
			String result = sendCommand(s, command);
			closeSocket(s);
			if (!FileUtils.isEmpty(result)) {
				int idx = result.indexOf(" reboot ");
				if (idx >= 0) {
					result = result.substring(8 + idx);
					result = unquote(result);
					ok = "ok".equalsIgnoreCase(result);
				}
			}
		}
		return ok;
	}

	public final void syncSystemTime() {
		Socket s = connect(host);
		if (s != null) {
			Date now = new Date();
			// Date months are zero-based and years count from 1900, hence the +1 and +1900.
			int month = now.getMonth() + 1;
			int day = now.getDate();
			int year = now.getYear() + 1900;
			int hour = now.getHours();
			int min = now.getMinutes();
			// Month, day, hour and minute are two digits each, followed by a four-digit year, 12
			// characters in all; month 3 becomes 03.
			String command = "set system_time=\"" + String.format("%02d%02d%02d%02d%04d", month, day, hour, min, year) + "\"";
			// Builds the same prefix as sendCommand but only writes and flushes; no reply is read
			// before the socket closes.
			command = "wi-drivec=" + RouterController.localIpAddress() + " " + command;
			try {
				OutputStream outStream = s.getOutputStream();
				InputStream in = s.getInputStream();
				DataOutputStream out = new DataOutputStream(outStream);
				DataInputStream input = new DataInputStream(in);
				out.write(command.getBytes());
				out.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
			closeSocket(s);
		}
	}

	/**
	 * Builds one set command from the SetupState fields, each part added unless its skip flag is
	 * set. Returns true for any non-empty reply, whatever its content.
	 */
	public final boolean applyPendingChanges() {
		boolean ok = false;
		Socket s = connect(host);
		if (s == null)
			return false;
		String command = "set";
		if (!SetupState.skipSsid)
			command += " ssid=\"" + SetupState.ssid + "\"";
		if (!SetupState.skipSecurity)
			command += " wpa2_password=\"" + SetupState.password + "\"";
		// The selected network is sent only when neither its ssid nor its password contains a
		// double quote; its password is added only when non-empty.
		if (!SetupState.skipNetwork && SetupState.selectedNetwork != null
				&& !hasQuote(SetupState.selectedNetwork.ssid) && !hasQuote(SetupState.selectedNetwork.password)) {
			command += " ap_environment=\"" + SetupState.selectedNetwork.ssid + "\"";
			if (!TextUtils.isEmpty(SetupState.selectedNetwork.password))
				command += " ap_environment_password=\"" + SetupState.selectedNetwork.password + "\"";
		}
		// If every part was skipped, the command is just "set" (3 characters), so nothing is sent
		// and the socket is closed.
		if (command.length() < 5) {
			closeSocket(s);
			return false;
		}
		String result = sendCommand(s, command);
		closeSocket(s);
		if (!FileUtils.isEmpty(result)) {
			ok = true;
		}
		return ok;
	}
}
