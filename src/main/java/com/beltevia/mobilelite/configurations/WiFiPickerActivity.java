/*
 * Lists nearby Wi-Fi scan results and connects to the tapped one. onCreate binds the list to
 * scanResults through WifiListAdapter and one item listener, then starts ScanTask.
 * connectToNetwork starts ConnectNetworkTask for a row, and notifyListChanged calls
 * notifyDataSetChanged on the list's adapter.
 */
package com.beltevia.mobilelite.configurations;

import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.beltevia.mobilelite.R;

import java.util.ArrayList;
import java.util.List;

public class WiFiPickerActivity extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_picker);

        listView = (ListView) findViewById(R.id.listView);

        scanning = false;
        scanResults = new ArrayList<ScanResult>();
        listView.setAdapter(new WifiListAdapter(this, this));
        // We didn't create an extra OnItemClickListener for each item, but only one on the list
        listView.setOnItemClickListener(new ItemClickListener(this));

        if (!scanning) {
            scanning = true;
            new ScanTask(this).execute();
        }
    }

    // 1: WEP, 2: PSK, 3: EAP, 0: open
    public static int getSecurityType(ScanResult result) {
        // Order matters: WEP is checked first, so capabilities naming both PSK and EAP give 2.
        if (result.capabilities.contains("WEP")) {
            return 1;
        } else if (result.capabilities.contains("PSK")) {
            return 2;
        } else if (result.capabilities.contains("EAP")) {
            return 3;
        } else {
            return 0;
        }
    }

    void connectToNetwork(int position) {
        // position must be a valid index into scanResults, or List.get throws.
        ScanResult result = scanResults.get(position);
        new ConnectNetworkTask(this, (byte) 0).execute(new ScanResult[] { result });
    }

    /**
     * Resets the flag that onCreate checks before starting ScanTask; the result is always false.
     */
    boolean clearScanningFlag() {
        scanning = false;
        return false;
    }

    void notifyListChanged() {
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    // Data Models
    List<ScanResult> scanResults;

    // Resources
    ListView listView;

    // Flags
    boolean scanning;

    String connectedBssid;
}
