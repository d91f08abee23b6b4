/*
 * Turns a zero-based choice index into a one-based value for EnableTask, so picking the first item
 * sends 1.
 */
package com.beltevia.mobilelite.configurations;

final class EnableChoiceListener implements ChoiceListener {
    final SettingActivity activity;

    EnableChoiceListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(int selected) {
        new EnableTask(activity).execute(selected + 1);
    }
}
