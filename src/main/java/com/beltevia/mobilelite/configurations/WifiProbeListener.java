/*
 * Runs an endless listener on UDP port 5190, the port WifiProbeSender sends its probe to. Each
 * datagram starting with "wi-drives=" and carrying an ssid field is parsed into a WebDavAccount
 * for the sender's address. When that device is new, at a new address or reports a new SSID, the
 * stored callback account, the owner's host, the system time, BSSID and WPA2 password are updated,
 * and message 1000 is posted to the owner's handler. Announcements mentioning a connection also
 * post 2000. Each announcement refreshes the stored account's lastUsed, which keeps
 * WifiProbeSender from dropping it.
 */
package com.beltevia.mobilelite.configurations;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.text.TextUtils;

import com.beltevia.mobilelite.storage.DefaultSettings;
import com.beltevia.mobilelite.storage.StorageManager;
import com.beltevia.mobilelite.storage.WebDavAccount;

import java.net.DatagramPacket;
import java.net.MulticastSocket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class WifiProbeListener implements Runnable {
    final RouterController owner;

    WifiProbeListener(RouterController controller) {
        this.owner = controller;
    }

    public final void run() {
        WifiManager.MulticastLock multicast_lock = null;
        // One 1024-byte buffer and one packet object are reused for every datagram.
        byte[] in_data = new byte[1024];
        DatagramPacket packet = new DatagramPacket(in_data, in_data.length);
        MulticastSocket ss = null;
        try {
            // This outer loop retries every 2 s while the Wi-Fi service is unavailable; once the
            // socket is open, control never returns to it.
            while (true) {
                WifiManager wifi = (WifiManager) StorageManager.getApp().getSystemService(Context.WIFI_SERVICE);
                if (wifi != null) {
                    multicast_lock = wifi.createMulticastLock("mul_lock");
                    multicast_lock.setReferenceCounted(true);
                    // The multicast lock lets the Wi-Fi stack hand broadcast datagrams to this
                    // socket; it is released in the finally block.
                    multicast_lock.acquire();
                    ss = new MulticastSocket(5190);
                    ss.setReuseAddress(true);
                    ss.setBroadcast(true);
                    ss.setSendBufferSize(1024);
                    ss.setReceiveBufferSize(1024);
                    // receive gives up after 1.5 s, and the timeout is absorbed by the inner
                    // catch, so waiting never closes the socket.
                    ss.setSoTimeout(1500);
                    while (true) {
                        try {
                            while (true) {
                                // receive shrinks the packet length to the last datagram's size.
                                // Resetting it to the full buffer here stops a longer datagram
                                // from being cut to an earlier, shorter one.
                                packet.setLength(1024);
                                ss.receive(packet);
                                String getmsg = new String(packet.getData(), packet.getOffset(), packet.getLength());
                                String host_id = packet.getAddress().getHostAddress();
                                if (getmsg.startsWith("wi-drives=")) {
                                    int loc_start;
                                    int loc_end;
                                    String ssid_tmp;
                                    // The ssid key must appear after the start of the message;
                                    // without it, parsing is skipped and only the status check
                                    // runs.
                                    if (getmsg.indexOf("ssid=") > 0) {
                                        // Each match is one of the four keys followed by '=';
                                        // group 2 holds the key name.
                                        Matcher regMatcher = Pattern.compile("((wi\\-drives|model|version|ssid)\\=)").matcher(getmsg);
                                        String ssid = "";
                                        String model = "";
                                        String version = "";
                                        String para = null;
                                        while (regMatcher.find()) {
                                            if (regMatcher.groupCount() > 1) {
                                                loc_start = regMatcher.start();
                                                loc_end = regMatcher.end();
                                                para = regMatcher.group(2);
                                                // a parameter name without a value ends parsing of this message
                                                if (loc_end >= getmsg.length()) {
                                                    break;
                                                }
                                                // Only quoted values are read: the character after
                                                // '=' must be ' or ", and the value runs to the next
                                                // matching quote. For model='mlw2' ssid="Box 1" this
                                                // yields model mlw2 and SSID Box 1. An unquoted or
                                                // unterminated value is skipped.
                                                char quote = getmsg.charAt(loc_end);
                                                int quote_end = -1;
                                                if (quote == '\'' || quote == '\"') {
                                                    quote_end = getmsg.indexOf(quote, loc_end + 1);
                                                }
                                                if (quote_end >= 0) {
                                                    ssid_tmp = getmsg.substring(loc_end + 1, quote_end);
                                                    if (para.equalsIgnoreCase("ssid")) {
                                                        ssid = ssid_tmp;
                                                    }
                                                    if (para.equalsIgnoreCase("model")) {
                                                        model = ssid_tmp;
                                                    }
                                                    if (para.equalsIgnoreCase("version")) {
                                                        version = ssid_tmp;
                                                    }
                                                }
                                            }
                                        }
                                        // The account uses the SSID as user name, the sender's
                                        // address as host and path, the model as display name, the
                                        // version as description and an HTTP URL on port 8080.
                                        WebDavAccount account = new WebDavAccount();
                                        account.setHost(host_id);
                                        account.setUsername(ssid);
                                        account.setPath(host_id);
                                        account.displayName = model;
                                        // Model mlw2, in any letter case, selects protocol 2;
                                        // other models keep the account's default.
                                        if ("mlw2".equalsIgnoreCase(model)) {
                                            account.protocol = 2;
                                        }
                                        account.description = version;
                                        account.setPort(DefaultSettings.defaultPort);
                                        account.setUrl("http://" + host_id + ":8080");
                                        account.lastUsed = System.currentTimeMillis();
                                        WebDavAccount cb = StorageManager.getInstance().getCallback();
                                        boolean updateLocation = false;
                                        // A first device, or one at a different address, replaces
                                        // the stored callback and the owner's host. The same
                                        // address with a different SSID only renames the stored
                                        // account, so its other fields stay as they were.
                                        if (cb == null || !TextUtils.equals(cb.getHost(), account.getHost())) {
                                            StorageManager.getInstance().setCallback(account);
                                            this.owner.setHost(account.getHost());
                                            cb = account;
                                            updateLocation = true;
                                        } else if (cb != null && TextUtils.equals(cb.getHost(), account.getHost()) && !TextUtils.equals(cb.getUsername(), account.getUsername())) {
                                            cb.setUsername(ssid);
                                            updateLocation = true;
                                        }
                                        // Refreshing lastUsed here keeps the stored account inside
                                        // the 10 s age limit WifiProbeSender checks before
                                        // clearing it.
                                        if (cb != null) {
                                            cb.lastUsed = System.currentTimeMillis();
                                        }
                                        // On a change, the owner is pointed at the sender and its
                                        // clock is synced. BSSID and WPA2 password are compared
                                        // separately, and each difference triggers
                                        // StorageManager.refreshLocations.
                                        if (updateLocation) {
                                            this.owner.setHost(host_id);
                                            this.owner.syncSystemTime();
                                            String bssid = StorageManager.getWifiBssid();
                                            if (!TextUtils.equals(StorageManager.getInstance().bssid, bssid)) {
                                                StorageManager.getInstance().bssid = bssid;
                                                StorageManager.refreshLocations();
                                            }
                                            String wpa2Pwd = this.owner.getWpa2Password();
                                            if (!TextUtils.equals(StorageManager.getInstance().password, wpa2Pwd)) {
                                                StorageManager.getInstance().password = wpa2Pwd;
                                                StorageManager.refreshLocations();
                                            }
                                            // Message 1000 carries the stored account;
                                            // WifiEventHandler responds by starting the media
                                            // scanner and calling onConnected.
                                            Message msg = new Message();
                                            msg.what = 1000;
                                            msg.obj = cb;
                                            this.owner.handler.sendMessage(msg);
                                        }
                                    }
                                    // The position must be above 0, which the leading "wi-drives="
                                    // guarantees for any occurrence. A match posts 2000 with the
                                    // sender's address, handled as onStatusChanged.
                                    loc_start = getmsg.indexOf("connected");
                                    if (loc_start < 0) {
                                        loc_start = getmsg.indexOf("disconnected");
                                    }
                                    if (loc_start > 0) {
                                        Message msg = new Message();
                                        msg.what = 2000;
                                        msg.obj = host_id;
                                        this.owner.handler.sendMessage(msg);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A failure while receiving or parsing one datagram, a timeout
                            // included, lands here; the thread pauses 500 ms and keeps listening
                            // on the same socket.
                            Thread.sleep(500);
                        }
                    }
                }
                // Reached only when the Wi-Fi service is unavailable; the thread waits 2 s and
                // asks again.
                Thread.sleep(2000);
            }
        } catch (Exception e) {
            // An error outside the receive loop ends the thread, for example failing to open the
            // socket or an interrupt during a sleep. The finally block then releases the lock and
            // closes the socket.
            e.printStackTrace();
        } finally {
            if (multicast_lock != null) {
                multicast_lock.release();
            }
            if (ss != null) {
                ss.close();
            }
        }
    }
}
