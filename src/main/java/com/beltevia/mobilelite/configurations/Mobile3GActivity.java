/*
 * Collects mobile data connection settings from five labelled input rows and hands them, as one
 * string array, to a background save task. onCreate binds the rows, sets their titles and gives
 * the back and save listeners this activity. finishAndShowWaiting closes this screen and opens the
 * waiting screen in its place.
 */
package com.beltevia.mobilelite.configurations;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.view.LineEditText;

public class Mobile3GActivity extends ActionBarActivity {

    /**
     * Package-private so the static helpers here can read them; each stays null until onCreate
     * binds it.
     */
    LineEditText apnEdit, pinEdit, dialNumberEdit, usernameEdit, passwordEdit;

    static void saveSettings(Mobile3GActivity activity) {
        String apn = activity.apnEdit.getText();
        String pin = activity.pinEdit.getText();
        String dialNumber = activity.dialNumberEdit.getText();
        String username = activity.usernameEdit.getText();
        String password = activity.passwordEdit.getText();
        // Values travel by position only, in the order apn, pin, dial number, username, password,
        // so changing this order changes which value lands at each index of the array.
        new SaveSettingsTask(activity).execute(new String[] { apn, pin, dialNumber, username, password });
    }

    static void finishAndShowWaiting(Mobile3GActivity activity) {
        // finish only marks the activity to close, so startActivity on it still launches the
        // waiting screen, and Back from there does not return here.
        activity.finish();
        activity.startActivity(new Intent(activity, WaitingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile3_g);
        findViewById(R.id.iv_back).setOnClickListener(new FinishActivityClickListener(this));

        apnEdit = (LineEditText) findViewById(R.id.edit_apn);
        pinEdit = (LineEditText) findViewById(R.id.edit_pin);
        dialNumberEdit = (LineEditText) findViewById(R.id.edit_dial_number);
        usernameEdit = (LineEditText) findViewById(R.id.edit_username);
        passwordEdit = (LineEditText) findViewById(R.id.edit_password);

        // Titles are set in code, one per row, after all five rows are bound.
        apnEdit.titleView.setText(R.string.apn);
        pinEdit.titleView.setText(R.string.pin);
        dialNumberEdit.titleView.setText(R.string.dial_number);
        usernameEdit.titleView.setText(R.string.username);
        passwordEdit.titleView.setText(R.string.password);

        findViewById(R.id.button_save).setOnClickListener(new ConfirmClickListener(this));
    }

}
