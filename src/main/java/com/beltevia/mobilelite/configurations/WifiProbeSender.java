/*
 * Runs one discovery pass for the storage device. The device is kept awake throughout, and the
 * pass ends by reporting that it is done. First it broadcasts a "wi-drivec=" probe carrying the
 * phone's own address five times to port 5190, where WifiProbeListener stores announcing devices
 * as the callback account. If a second later no account is stored, it queries a list of fixed
 * addresses through the RouterController singleton and adopts the first that returns an SSID.
 * Finally it drops a stale account, posts 3000 and clears the owner's running flag.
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
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.List;

final class WifiProbeSender implements Runnable {
    final RouterController owner;

    WifiProbeSender(RouterController controller) {
        this.owner = controller;
    }

    public final void run() {
        MulticastSocket ss = null;
        WifiManager.MulticastLock multicast_lock = null;
        StorageManager.setKeepAwake(true);
        long broadcast_times = System.currentTimeMillis();
        try {
            this.owner.handler.sendEmptyMessage(100);
            WifiManager wifi = (WifiManager) StorageManager.getApp().getSystemService(Context.WIFI_SERVICE);
            // Without enabled Wi-Fi the broadcast is skipped, but the fixed-address fallback still
            // runs.
            if (wifi != null && wifi.isWifiEnabled()) {
                multicast_lock = wifi.createMulticastLock("mul_lock");
                multicast_lock.setReferenceCounted(true);
                multicast_lock.acquire();
                String probe_msg = "wi-drivec=" + InetAddress.getByAddress(RouterController.intToBytes(wifi.getConnectionInfo().getIpAddress())).getHostAddress();
                byte[] buf = new byte[256];
                byte[] addr = RouterController.intToBytes(wifi.getConnectionInfo().getIpAddress());
                byte[] directed_address = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0};
                byte[] broadcast_address = new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
                if (wifi.isWifiEnabled()) {
                    int network_address = wifi.getDhcpInfo().ipAddress & wifi.getDhcpInfo().netmask;
                    broadcast_address = RouterController.intToBytes((~wifi.getDhcpInfo().netmask) | network_address);
                }
                new DatagramPacket(buf, buf.length);
                byte[] cmd = new byte[256];
                System.arraycopy(probe_msg.getBytes(), 0, cmd, 0, probe_msg.length());
                // broadcast the probe to the subnet's broadcast address
                DatagramPacket packet = new DatagramPacket(cmd, probe_msg.length(), InetAddress.getByAddress(broadcast_address), 5190);
                ss = new MulticastSocket();
                ss.setReuseAddress(true);
                ss.setBroadcast(true);
                ss.setSendBufferSize(1024);
                ss.setReceiveBufferSize(1024);
                ss.setSoTimeout(200);
                // The probe is sent five times, 300 ms apart.
                for (int i = 0; i < 5; i++) {
                    ss.send(packet);
                    Thread.sleep(300);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (multicast_lock != null) {
                multicast_lock.release();
            }
            if (ss != null) {
                ss.close();
            }
        }
        try {
            // Gives WifiProbeListener a second to handle announcements before the fallback is
            // considered.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        List<WebDavAccount> list = new ArrayList<>();
        // The fixed box addresses, tried in order; the "boxAddresses" setting replaces them.
        String[] hosts = StorageManager.getApp().getSharedPreferences("settings", 0).getString("boxAddresses", "192.168.200.254,192.168.201.254").split(",");
        // The fallback runs only when no account is stored and the last configured address is
        // non-empty; an empty setting splits to one empty entry and disables it.
        if (!(StorageManager.getInstance().getCallback() != null || TextUtils.isEmpty(hosts[hosts.length - 1]))) {
            for (int index = 0; index < hosts.length; index++) {
                String host = hosts[index];
                try {
                    RouterController router = RouterController.getInstance();
                    // setHost retargets the shared controller, so after a pass with no answer it
                    // stays on the last address tried.
                    router.setHost(host);
                    String ssid = router.getSsid();
                    // The first address returning a non-empty SSID wins and the loop stops; an
                    // error at one address moves on to the next.
                    if (!TextUtils.isEmpty(ssid)) {
                        String fw = router.getFirmwareVersion();
                        WebDavAccount account = new WebDavAccount();
                        account.setHost(host);
                        account.setUsername(ssid);
                        account.setPath(host);
                        // Firmware starting with "2", or any entry from the third onward, marks
                        // the box as mlw2, which selects protocol 2.
                        if (!TextUtils.isEmpty(fw) && fw.startsWith("2")) {
                            account.displayName = "mlw2";
                        }
                        if (index > 1) {
                            account.displayName = "mlw2";
                        }
                        if ("mlw2".equalsIgnoreCase(account.displayName)) {
                            account.protocol = 2;
                        }
                        account.description = fw;
                        account.setPort(DefaultSettings.defaultPort);
                        account.setUrl("http://" + host + ":8080");
                        StorageManager.getInstance().setCallback(account);
                        this.owner.syncSystemTime();
                        String bssid = StorageManager.getWifiBssid();
                        String wpa2Pwd = this.owner.getWpa2Password();
                        if (!TextUtils.equals(StorageManager.getInstance().bssid, bssid)) {
                            StorageManager.getInstance().bssid = bssid;
                            StorageManager.refreshLocations();
                        }
                        if (!TextUtils.equals(StorageManager.getInstance().password, wpa2Pwd)) {
                            StorageManager.getInstance().password = wpa2Pwd;
                            StorageManager.refreshLocations();
                        }
                        account.lastUsed = System.currentTimeMillis();
                        Message msg = new Message();
                        msg.what = 1000;
                        msg.obj = account;
                        router.handler.sendMessage(msg);
                        break;
                    }
                } catch (Exception e) {
                }
            }
        }
        long broadcast_finish = System.currentTimeMillis();
        // An account is cleared only if it is over 10 s old and the current BSSID differs from the
        // saved one. For example, lastUsed at t and a finish at t+12000 on another access point
        // clears it.
        if (StorageManager.getInstance().getCallback() != null && broadcast_finish - StorageManager.getInstance().getCallback().lastUsed > 10000 && !TextUtils.equals(StorageManager.getWifiBssid(), StorageManager.getInstance().bssid)) {
            StorageManager.getInstance().setCallback(null);
        }
        // Code 3000 makes the handler report a disconnection and restart the scanner if an account
        // remains.
        this.owner.handler.sendEmptyMessage(3000);
        this.owner.running = false;
        StorageManager.setKeepAwake(false);
    }
}
