/*
 * Hosts the MainView as the activity's content and ties it to the lifecycle. On resume, the
 * activity is registered with the application, and the view is activated, subscribed to
 * RouterController and shown its connection view. On pause, the view is deactivated and
 * unsubscribed. The activity also handles results from setup screens and routes the back key to
 * the view's own navigation.
 */
package com.beltevia.mobilelite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import com.beltevia.mobilelite.configurations.RouterController;
import com.beltevia.mobilelite.configurations.SetupState;
import com.beltevia.mobilelite.configurations.WaitingActivity;
import com.beltevia.mobilelite.storage.StorageManager;

/**
 * MainActivity is the app's User Interface controller.
 */
public class MainActivity extends ActionBarActivity {

    private MainView mainView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 256 is the code MainViewStartupTask uses to start setup; WaitingActivity follows
        // unless both the security and SSID steps were skipped.
        if(requestCode == 256 && resultCode == 256) {

            if(!SetupState.skipSecurity || !SetupState.skipSsid) {
                startActivity(new Intent(this, WaitingActivity.class));
            }
        }

        // Result 768 from any request clears the storage callback account and closes the activity.
        if(resultCode == 768) {
            StorageManager.getInstance().setCallback(null);

            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(this);
        mainView = (MainView)inflater.inflate(R.layout.activity_main, null);
        // Gives the view the activity it uses to start other activities, such as setup.
        mainView.activity = MainActivity.this;

        setContentView(mainView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (mainView.canNavigateBack())
                mainView.navigateBack();
            else
                moveTaskToBack(true);
        }

        return false;
    }

    @Override
    protected void onPause() {
        mainView.setActive(false);
        super.onPause();
        RouterController.getInstance().removeListener(mainView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StorageManager.getApp().setCurrentActivity(this);
        mainView.setActive(true);
        RouterController.getInstance().addListener(mainView);
        mainView.showConnectionView();
    }
}
