/*
 * Second setup step: takes a password twice, stores it in SetupState and starts Setup2SaveTask, or
 * records that security was skipped. Skip and next both set result 256, the code the earlier step
 * waits for. When the SSID and the password were both skipped, the screen instead ends first use
 * and closes without saving. Focus changes on either field post a shared scroll runnable through a
 * handler, and the same runnable is posted once when the screen is built.
 */
package com.beltevia.mobilelite.configurations;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.storage.StorageManager;
import com.beltevia.mobilelite.view.LineEditText;

public class Setup2Activity extends ActionBarActivity implements View.OnFocusChangeListener {

    ScrollView scrollView;
    LineEditText passwordEdit;
    private LineEditText confirmEdit;
    private Button skipButton, nextButton;

    /**
     * Both are built per activity and hold it; the same runnable object is reused for every post.
     */
    private Handler focusHandler = new Setup2Handler(this);
    private Runnable scrollRunnable = new Setup2ScrollRunnable(this);

    /**
     * Next needs both fields equal, at least 8 characters and no double quote. Two empty fields are
     * equal but still disable it.
     */
    final void validatePasswords() {
        String pass = passwordEdit.getText();
        String confirm = confirmEdit.getText();

        // Two nulls also count as equal here, which is why the null check below is needed.
        boolean isEnabled = TextUtils.equals(pass, confirm);
        if (isEnabled) {
            // Example: "abcdefg" typed twice matches, but it is 7 characters long, so Next stays
            // disabled.
            if (pass == null || pass.length() < 8 || RouterController.hasQuote(pass))
                isEnabled = false;
        }

        nextButton.setEnabled(isEnabled);
    }

    static void skip(Setup2Activity activity) {
        // This is set before the test below, so the test comes down to skipSsid alone.
        SetupState.skipSecurity = true;
        // The result is set before either branch, so when this screen finishes, the earlier step's
        // onActivityResult sees 256 and closes too.
        activity.setResult(256);
        // nothing to apply when both the SSID and the password were skipped
        if (SetupState.skipSsid && SetupState.skipSecurity) {
            // First use ends here, and locations are refreshed, without any save task.
            StorageManager.getInstance().firstUse = false;
            StorageManager.refreshLocations();
            activity.finish();
        } else {
            new Setup2SaveTask(activity).execute();
        }
    }

    static void next(Setup2Activity activity) {
        // The password is kept in SetupState.password, which both fields are refilled from on return.
        SetupState.password = activity.passwordEdit.getText().toString();
        SetupState.skipSecurity = false;
        activity.setResult(256);
        // Unlike skip, this always starts the save task.
        new Setup2SaveTask(activity).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same rule as the first step: only a 256 result for request 256 closes this screen.
        if (requestCode == resultCode) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup2);

        findViewById(R.id.iv_back).setOnClickListener(new Setup2CloseListener(this));

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        passwordEdit = (LineEditText) findViewById(R.id.edit_password1);
        confirmEdit = (LineEditText) findViewById(R.id.edit_password2);
        nextButton = (Button) findViewById(R.id.button_next);
        skipButton = (Button) findViewById(R.id.button_skip);
        skipButton.setText(StorageManager.getResourceString(R.string.skip).toUpperCase());
        nextButton.setText(StorageManager.getResourceString(R.string.finish).toUpperCase());
        passwordEdit.titleView.setText(R.string.new_password);
        confirmEdit.titleView.setText(R.string.confirm_password);
        // Both fields get the same stored value, so returning after a valid entry leaves Next
        // enabled at once.
        passwordEdit.editText.setText(SetupState.password);
        confirmEdit.editText.setText(SetupState.password);
        // A password field masks the typed characters.
        passwordEdit.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmEdit.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.editText.setFocusable(true);
        confirmEdit.editText.setFocusable(true);
        passwordEdit.editText.setFocusableInTouchMode(true);
        confirmEdit.editText.setFocusableInTouchMode(true);
        // The listener is set on the LineEditText containers, which matches the instanceof check
        // in onFocusChange.
        passwordEdit.setOnFocusChangeListener(this);
        confirmEdit.setOnFocusChangeListener(this);

        validatePasswords();

        skipButton.setOnClickListener(new Setup2ActionListener(this));
        nextButton.setOnClickListener(new Setup2NextListener(this));
        // One watcher serves both fields, so an edit in either one revalidates the pair.
        Setup2TextWatcher textWatcher = new Setup2TextWatcher(this);
        passwordEdit.editText.addTextChangedListener(textWatcher);
        confirmEdit.editText.addTextChangedListener(textWatcher);

        // Posted rather than run now, so it runs on a later pass of the main thread, after
        // onCreate returns.
        scrollView.post(scrollRunnable);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only LineEditText views pass; both gaining and losing focus post the scroll runnable.
        if (v instanceof LineEditText)
            focusHandler.post(scrollRunnable);
    }
}
