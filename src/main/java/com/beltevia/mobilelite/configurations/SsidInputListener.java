package com.beltevia.mobilelite.configurations;

import android.text.TextUtils;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.view.MessageDialog;
import com.beltevia.mobilelite.view.TextInputListener;

final class SsidInputListener implements TextInputListener {
    final SettingActivity activity;

    SsidInputListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onInputSubmitted(String input) {
        // Null or empty input is ignored, so no SaveSsidTask starts; a double quote is not allowed.
        if (RouterController.hasQuote(input)) {
            MessageDialog.create(activity, R.string.error, R.string.ssid_contains_invalid_characters).show();
        } else if (!TextUtils.isEmpty(input)) {
            new SaveSsidTask(activity).execute(input);
        }
    }
}
