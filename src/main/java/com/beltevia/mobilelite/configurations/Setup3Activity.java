/*
 * Last setup step: scans for Wi-Fi networks with NetworkScanTask and lets the user pick one, a
 * secured network through a password dialog or a typed one through a join dialog. The choice is
 * then saved with Setup3SaveTask. selectedNetwork controls Next, and loading marks a scan in
 * progress while loadingBar is shown. Skip and Next both set result 256. If the SSID, password and
 * network steps were all skipped, nothing is saved and first use simply ends.
 */
package com.beltevia.mobilelite.configurations;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.storage.StorageManager;

import java.util.ArrayList;
import java.util.List;

public class Setup3Activity extends ActionBarActivity {

    private Button nextButton, skipButton;
    private ListView networkList;
    NetworkListAdapter networkAdapter;
    /**
     * Positions from the list view index into it; any position at or past its size is the extra
     * join row.
     */
    List<WifiNetwork> networks = new ArrayList<WifiNetwork>();
    ProgressBar loadingBar;
    /**
     * Only an open network is set directly in this class; secured and typed networks come back
     * through dialog callbacks that receive this activity.
     */
    WifiNetwork selectedNetwork;
    /**
     * True from onCreate and from each rescan until clearLoading runs.
     */
    boolean loading;

    final void updateNextButton() {
        // Next stays disabled until a network has been chosen.
        nextButton.setEnabled(selectedNetwork != null);
    }

    static void skip(Setup3Activity activity) {
        // This is set before the test below, so the test comes down to skipSsid and skipSecurity.
        SetupState.skipNetwork = true;
        activity.setResult(256);
        // nothing to apply when every setup step was skipped
        if (SetupState.skipNetwork && SetupState.skipSsid && SetupState.skipSecurity) {
            StorageManager.getInstance().firstUse = false;
            StorageManager.refreshLocations();
            activity.finish();
        } else {
            new Setup3SaveTask(activity).execute();
        }
    }

    static void onNetworkSelected(Setup3Activity activity, int position) {
        // Same position scheme as the WLAN list screen, but an open network is only recorded, not
        // saved.
        if (position < activity.networks.size()) {
            WifiNetwork network = activity.networks.get(position);
            if (network.secured) {
                WifiAuthDialog passwordDialog = new WifiAuthDialog(activity);
                passwordDialog.updateNetwork(network);
                // The callback gets the position rather than the network object.
                passwordDialog.setListener(new PasswordCallback(activity, position));
                passwordDialog.show();
            } else {
                activity.selectedNetwork = network;
                activity.updateNextButton();
            }
        } else {
            JoinNetworkDialog addDialog = new JoinNetworkDialog(activity);
            addDialog.setListener(new NetworkEntryCallback(activity));
            addDialog.show();
        }
    }

    static void next(Setup3Activity activity) {
        // Copies the selection into the shared SetupState before the save task starts.
        SetupState.selectedNetwork = activity.selectedNetwork;
        SetupState.skipNetwork = false;
        activity.setResult(256);
        new Setup3SaveTask(activity).execute();
    }

    /**
     * Empties the list behind the loading bar and scans again, as onCreate does.
     */
    static void scanNetworks(Setup3Activity activity) {
        // The flag and bar are set before the adapter is notified and the scan starts;
        // selectedNetwork is kept across a rescan.
        activity.loading = true;
        activity.loadingBar.setVisibility(View.VISIBLE);
        activity.networkAdapter.notifyDataSetChanged();
        new NetworkScanTask(activity).execute();
    }

    static boolean clearLoading(Setup3Activity activity) {
        // This only clears the flag and always returns false; it does not hide loadingBar or
        // notify the adapter.
        activity.loading = false;
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup3);

        // Set before the adapter is created, so the first scan counts as in progress from the
        // start.
        loading = true;

        findViewById(R.id.iv_back).setOnClickListener(new Setup3CloseListener(this));

        nextButton = (Button) findViewById(R.id.button_next);
        skipButton = (Button) findViewById(R.id.button_skip);
        skipButton.setText(StorageManager.getResourceString(R.string.skip).toUpperCase());
        nextButton.setText(StorageManager.getResourceString(R.string.finish).toUpperCase());
        networkList = (ListView) findViewById(R.id.listView);
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);

        networkAdapter = new NetworkListAdapter(this);
        networkList.setAdapter(networkAdapter);
        networkList.setOnItemClickListener(new Setup3ItemClickListener(this));
        networkList.setOnTouchListener(new ParentTouchListener(this));

        // selectedNetwork is still null here, so Next starts disabled.
        updateNextButton();

        skipButton.setOnClickListener(new Setup3ActionListener(this));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next(Setup3Activity.this);
            }
        });
        // Same start as scanNetworks, without the adapter notify, because the list was just
        // attached.
        loadingBar.setVisibility(View.VISIBLE);
        new NetworkScanTask(this).execute();
    }
}
