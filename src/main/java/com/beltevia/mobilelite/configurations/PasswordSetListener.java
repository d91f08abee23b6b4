/*
 * Sends each entered password to a new StringSettingTask, the same task class the clear dialog
 * runs with an empty string.
 */
package com.beltevia.mobilelite.configurations;

final class PasswordSetListener implements PasswordListener {
    final SettingActivity activity;

    PasswordSetListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPasswordSet(String password) {
        new StringSettingTask(activity).execute(password);
    }
}
