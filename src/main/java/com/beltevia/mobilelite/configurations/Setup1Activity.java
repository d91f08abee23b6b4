/*
 * First setup step: asks for an SSID, stores it in the static SetupState and opens Setup2Activity
 * with request code 256. A text watcher keeps Next enabled only for a non-empty SSID of at most 32
 * UTF-8 bytes; a double quote is rejected when Next is tapped. A result equal to the request code
 * is passed back and closes this screen too, so a 256 from the next step closes this one as well.
 * During first use, Back reports 3 << 8, which is 768.
 */
package com.beltevia.mobilelite.configurations;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Button;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.storage.StorageManager;
import com.beltevia.mobilelite.view.LineEditText;
import com.beltevia.mobilelite.view.MessageDialog;

import java.io.UnsupportedEncodingException;

public class Setup1Activity extends ActionBarActivity {

    LineEditText ssidEdit;
    private Button skipButton, nextButton;

    final void updateNextButton() {
        String ssid = ssidEdit.getText();
        // A null or empty SSID disables Next.
        boolean isEnabled = !TextUtils.isEmpty(ssid);
        if (isEnabled) {
            try {
                // Example: 32 ASCII letters are 32 bytes and pass, but 11 three-byte characters
                // are 33 bytes and fail, although the 32-character filter lets them in.
                byte[] bytes = ssid.getBytes("UTF-8");
                if (bytes.length > 32)
                    isEnabled = false;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        nextButton.setEnabled(isEnabled);
    }

    static void skip(Setup1Activity activity) {
        // Skipping leaves any earlier SetupState.ssid in place.
        SetupState.skipSsid = true;
        activity.startActivityForResult(new Intent(activity, Setup2Activity.class), 256);
    }

    static void next(Setup1Activity activity) {
        // a double quote is not allowed in the SSID
        if (activity.ssidEdit.getText().indexOf("\"") >= 0) {
            MessageDialog.create(activity, R.string.error, R.string.ssid_contains_invalid_characters).show();
        } else {
            SetupState.ssid = activity.ssidEdit.getText();
            SetupState.skipSsid = false;
            activity.startActivityForResult(new Intent(activity, Setup2Activity.class), 256);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result that equals the request code qualifies, which here means 256; RESULT_OK
        // (-1) or RESULT_CANCELED (0) leave this screen open.
        if (requestCode == resultCode) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup1);

        findViewById(R.id.iv_back).setOnClickListener(new Setup1CloseListener(this));

        ssidEdit = (LineEditText) findViewById(R.id.edit_ssid);
        nextButton = (Button) findViewById(R.id.button_next);
        skipButton = (Button) findViewById(R.id.button_skip);
        skipButton.setText(StorageManager.getResourceString(R.string.skip).toUpperCase());
        nextButton.setText(StorageManager.getResourceString(R.string.next).toUpperCase());
        ssidEdit.titleView.setText(R.string.name_ssid);
        // Refilled from SetupState, so returning to this step shows the last SSID entered.
        ssidEdit.editText.setText(SetupState.ssid);
        ssidEdit.editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });

        // Runs once for the prefilled text, before the watcher is attached.
        updateNextButton();

        skipButton.setOnClickListener(new Setup1ActionListener(this));
        nextButton.setOnClickListener(new Setup1NextListener(this));
        ssidEdit.editText.addTextChangedListener(new Setup1TextWatcher(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // During first use, Back sets result 768 and finishes, and super still runs afterwards;
        // outside first use, Back gets only the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            if (StorageManager.getInstance().firstUse) {
                setResult(3 << 8);
                finish();
            }
        return super.onKeyDown(keyCode, event);
    }
}
