/*
 * Shows a progress screen and, on creation, clears the first-use flag, refreshes storage locations
 * and starts WaitForConnectTask with this activity.
 */
package com.beltevia.mobilelite.configurations;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ProgressBar;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.storage.StorageManager;

public class WaitingActivity extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting);
        progressBar = (ProgressBar) findViewById(R.id.pb_status);
        StorageManager.getInstance().firstUse = false;
        StorageManager.refreshLocations();
        new WaitForConnectTask(this, (byte) 0).execute();
    }

    /**
     * Package-private, so other classes in this package can reach the progress bar found in
     * onCreate.
     */
    ProgressBar progressBar;
}
