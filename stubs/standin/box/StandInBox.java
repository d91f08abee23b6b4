/*
 * Stand-in for the storage box device (a plain replacement used by the tests and the start command; not device code).
 * - TCP 5190: one command per connection, "wi-drivec=<phone-ip> get|set|remove key[="value"] ...", one reply
 *   in the form RouterController parses: "wi-drives=<box-ip> key="value" ..." for get (requested keys in
 *   order, missing keys left out), "wi-drives=<box-ip> key ... ok" for set/remove. The values come from a
 *   key->value map: set stores, remove deletes (for a list such as multiple_ssid, the entry with that SSID).
 * - WebDAV on 8080 is handed to `rclone serve webdav` over a folder whose top-level folders are the drives
 *   (usb1, sd, ...).
 * It does not bind UDP 5190 (the app listens there on the same machine); the app finds it through its TCP
 * fallback addresses.
 */
package standin.box;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInBox implements Closeable {
	private static final Pattern ARG = Pattern.compile("([^\\s=]+)(?:=\"([^\"]*)\")?");

	private final Map<String, String> values = new ConcurrentHashMap<String, String>();
	private final ServerSocket server;
	private final Process webdav;

	public StandInBox(File folder) throws IOException {
		this(folder, 5190, 8080);
	}

	public StandInBox(File folder, int commandPort, int webdavPort) throws IOException {
		// the box's settings as it leaves the factory
		String[][] defaults = { { "ssid", "StorageBox" }, { "firmware_version", "2.0.0.6" }, { "battery", "3" },
				{ "wpa2_password", "12345678" }, { "broadcast_status", "on" }, { "wireless_channel", "6" },
				{ "ap_environment", "null" }, { "ap_environment_security", "off" }, { "ap_environment_status", "off" },
				{ "shutdown_time", "0" }, { "3g_user", "" }, { "3g_pass", "" }, { "3g_apn", "" }, { "3g_pin", "" },
				{ "3g_dial", "" }, { "wifi_ap_environment", "" }, { "multiple_ssid", "" } };
		for (String[] kv : defaults)
			values.put(kv[0], kv[1]);
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), commandPort));
		Process p = null;
		try {
			new ServerSocket(webdavPort, 1, InetAddress.getByName("127.0.0.1")).close(); // the port must be free
			p = new ProcessBuilder("rclone", "serve", "webdav", folder.getAbsolutePath(), "--addr", "127.0.0.1:" + webdavPort,
					"--dir-cache-time", "0s", "-q").inheritIO().start();
			waitForWebdav(p, webdavPort);
		} catch (IOException e) {
			server.close();
			if (p != null)
				p.destroy();
			throw e;
		}
		webdav = p;
		Thread acceptor = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket s = server.accept();
						new Thread(new Runnable() {
							public void run() {
								serve(s);
							}
						}).start();
					}
				} catch (IOException e) {
					// closed
				}
			}
		}, "box-5190");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** The box's settings, live: tests read and change them. */
	public Map<String, String> values() {
		return values;
	}

	private static void waitForWebdav(Process webdav, int port) throws IOException {
		for (int i = 0; i < 100; i++) {
			if (!webdav.isAlive())
				throw new IOException("rclone serve webdav ended with " + webdav.exitValue());
			try (Socket s = new Socket("127.0.0.1", port)) {
				return;
			} catch (IOException e) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e2) {
					throw new IOException(e2);
				}
			}
		}
		throw new IOException("rclone serve webdav does not answer on " + port);
	}

	private void serve(Socket s) {
		try {
			byte[] buf = new byte[4096];
			InputStream in = s.getInputStream();
			int n = in.read(buf);
			if (n > 0) {
				String reply = answer(new String(buf, 0, n, StandardCharsets.UTF_8), s.getLocalAddress().getHostAddress());
				if (reply != null) {
					s.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
					s.getOutputStream().flush();
				}
			}
		} catch (IOException e) {
			// the phone may close without reading (set system_time)
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/** Answers one command "wi-drivec=<phone-ip> verb args"; null if it is not one. */
	String answer(String command, String boxIp) {
		String[] parts = command.trim().split("\\s+", 3);
		if (parts.length < 3 || !parts[0].startsWith("wi-drivec="))
			return null;
		StringBuilder reply = new StringBuilder("wi-drives=" + boxIp);
		Matcher m = ARG.matcher(parts[2]);
		while (m.find()) {
			String key = m.group(1);
			String value = m.group(2) == null ? "" : m.group(2);
			if ("get".equals(parts[1])) {
				String v = values.get(key);
				if (v != null)
					reply.append(' ').append(key).append('=').append(v.indexOf('"') >= 0 ? v : "\"" + v + "\"");
				continue;
			}
			if ("set".equals(parts[1])) {
				values.put(key, value);
			} else if ("remove".equals(parts[1])) {
				String old = values.get(key);
				String rest = old == null ? "" : old.replaceAll("\\n?\\d+\\.SSID=\"" + Pattern.quote(value) + "\"[^\\n]*", "");
				if (old == null || old.equals(value) || value.isEmpty() || rest.trim().isEmpty())
					values.remove(key);
				else
					values.put(key, rest);
			} else {
				return null;
			}
			reply.append(' ').append(key);
		}
		return "get".equals(parts[1]) ? reply.toString() : reply.append(" ok").toString();
	}

	public void close() {
		try {
			server.close();
		} catch (IOException e) {
		}
		webdav.destroy();
		try {
			webdav.waitFor();
		} catch (InterruptedException e) {
		}
	}

	/** Starts the box over the folder given (top-level folders are the drives) and runs until killed. */
	public static void main(String[] args) throws Exception {
		final StandInBox box = new StandInBox(new File(args.length > 0 ? args[0] : "."));
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			public void run() {
				box.close();
			}
		}));
		System.out.println("box: TCP 127.0.0.1:5190, WebDAV http://127.0.0.1:8080/ over " + new File(args.length > 0 ? args[0] : ".").getAbsolutePath());
		Thread.currentThread().join();
	}
}
