/*
 * Turns a picker index into a shutdown delay in seconds and hands it to IntSettingTask.
 */
package com.beltevia.mobilelite.configurations;

final class SleepTimeoutChoiceListener implements ChoiceListener {
    final SettingActivity activity;

    SleepTimeoutChoiceListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(int selected) {
        int selectedSeconds = 0;
        // Index 0 sends 0; index 1 would give 0, so it becomes 30; index 3 gives (3-1)*60 = 120.
        if (selected > 0) {
            selectedSeconds = (selected - 1) * 60;
            if (selectedSeconds == 0) {
                selectedSeconds = 30;
            }
        }
        new IntSettingTask(activity).execute(selectedSeconds);
    }
}
