/*
 * Lists Wi-Fi networks through an adapter and a background load task, and reacts to row taps by
 * position. An open network is saved at once, a secured one first goes through a password dialog,
 * and the row past the end opens a manual join dialog. Forgetting a network is confirmed in a
 * message dialog first. The networks list is the state these helpers share: positions from the
 * list view index into it.
 */
package com.beltevia.mobilelite.configurations;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.view.MessageDialog;

import java.util.ArrayList;
import java.util.List;

public class SetWLANActivity extends Activity {

    BaseAdapter wlanAdapter;
    List<WifiNetwork> networks = new ArrayList<WifiNetwork>();

    static void onNetworkSelected(SetWLANActivity activity, int position) {
        // With 3 networks, positions 0 to 2 pick a network and position 3 takes the else branch.
        if (position < activity.networks.size()) {
            WifiNetwork network = activity.networks.get(position);
            if (network.secured) {
                // secured networks need a password before connecting
                WifiAuthDialog passwordDialog = new WifiAuthDialog(activity);
                passwordDialog.updateNetwork(network);
                // The callback gets the position rather than the network object.
                passwordDialog.setListener(new WlanPasswordCallback(activity, position));
                passwordDialog.show();
            } else {
                // The open network goes alone in a one-element array, with the flag value 0.
                new SaveWlanTask(activity, (byte) 0).execute(new WifiNetwork[] { network });
            }
        } else {
            // the row after the last network adds a network by hand
            JoinNetworkDialog addDialog = new JoinNetworkDialog(activity);
            addDialog.setListener(new WlanJoinListener(activity));
            addDialog.show();
        }
    }

    static void finishAndShowWaiting(SetWLANActivity activity) {
        activity.finish();
        activity.startActivity(new Intent(activity, WaitingActivity.class));
    }

    static void confirmForgetNetwork(SetWLANActivity activity, int position) {
        // Positions at or past the list size, such as the add row, do nothing.
        if (position < activity.networks.size()) {
            activity.networks.get(position);
            MessageDialog dialog = MessageDialog.create(activity, R.string.warning,
                    R.string.confirm_forget_network);
            // The OK listener gets the position, so nothing happens until the user confirms.
            dialog.setOkDismissListener(new WlanDismissListener(activity, position));
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_wlan);
        findViewById(R.id.iv_back).setOnClickListener(new CloseWlanClickListener(this));

        ListView listView = (ListView) findViewById(R.id.listView);
        // The adapter is attached before the load starts, and the task receives this activity,
        // whose package-private networks and wlanAdapter it can reach.
        wlanAdapter = new WlanAdapter(this);
        listView.setAdapter(wlanAdapter);
        listView.setOnItemClickListener(new WlanItemClickListener(this));

        new LoadWlanListTask(this).execute();
    }
}
