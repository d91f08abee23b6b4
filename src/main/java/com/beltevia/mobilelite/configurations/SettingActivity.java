/*
 * Shows and edits device settings held in a CacheInfo status snapshot, together with the app-wide
 * hidden-files flag. onResume sets refreshing, draws the loading state and starts CacheLoadTask.
 * isStatusReady stays false until status is set and clearRefreshing runs; until then the SSID,
 * shutdown, channel, mobile, visibility, security and Wi-Fi actions return without doing anything.
 * refreshViews draws either the snapshot or the loading state. The static helpers open pickers,
 * dialogs and other screens, and each dialog listener receives this activity. Where mobile,
 * security or Wi-Fi is already set, and for any visibility change, a warning dialog comes first
 * and its OK listener does the work.
 */
package com.beltevia.mobilelite.configurations;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevia.mobilelite.R;
import com.beltevia.mobilelite.storage.FileUtils;
import com.beltevia.mobilelite.storage.StorageManager;
import com.beltevia.mobilelite.storage.WebDavAccount;
import com.beltevia.mobilelite.view.SingleInputDialog;
import com.beltevia.mobilelite.view.MessageDialog;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends ActionBarActivity {

    private TextView ssidLabel;
    private TextView wifiSsidLabel;
    private TextView versionLabel;
    private TextView channelLabel;
    private TextView shutdownLabel;
    private TextView appVersionLabel;
    private TextView cacheSizeLabel;
    private ImageButton visibilityButton;
    private ImageButton securityButton;
    private ImageButton wifiButton;
    private ImageButton threeGButton;
    ImageButton hiddenFilesButton;
    private ImageView batteryIcon;
    private ImageView wifiSignalIcon;
    private View dongleLayout;

    /**
     * Null at start; while it is null, isStatusReady is false.
     */
    CacheInfo status;
    /**
     * True from onResume until clearRefreshing runs; onResume also checks it so that it never
     * starts a second load while one is running.
     */
    boolean refreshing;

    /**
     * Both start at 0 and are shown by refreshViews as used/total, each formatted by
     * FileUtils.formatSize.
     */
    long usedCacheBytes = 0;
    long totalCacheBytes = 0;

    static void showRenameDialog(SettingActivity activity) {
        if (activity.isStatusReady()) {
            // The prefill comes from the account's username, not from status.ssid.
            String name = StorageManager.getInstance().getCallback().getUsername();
            SingleInputDialog dialog = new SingleInputDialog(activity);
            dialog.titleLabel.setText(R.string.name_your_mlw);
            dialog.subtitleLabel.setText(R.string.name_ssid);
            dialog.input.setText(name);
            dialog.input.setInputType(InputType.TYPE_CLASS_TEXT);
            dialog.doneButton.setText(R.string.done);
            // The filter caps the input at 32 characters.
            dialog.input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });
            dialog.setListener(new SsidInputListener(activity));
            dialog.show();
        }
    }

    final boolean isStatusReady() {
        // Both checks are needed: a status from an earlier load stays non-null while a new refresh
        // runs, and refreshing is what hides it.
        return !refreshing && status != null;
    }

    final void refreshViews() {
        // The ready branch draws the snapshot and enables the device controls; the other branch
        // shows placeholders and disables them. The hidden-files button is updated after either
        // branch, since it depends only on StorageManager.
        if (isStatusReady()) {
            ssidLabel.setText(status.ssid);
            channelLabel.setText("" + status.channel);
            versionLabel.setText(status.firmwareVersion);
            // A value of 0 means no automatic shutdown and shows the never text.
            if (status.shutdownMinutes == 0) {
                shutdownLabel.setText(R.string.never);
            } else {
                // Example: 90 gives 1 hour 30 minutes and uses n_hour_minutes; 120 gives 2 and 0
                // and uses n_hours; 45 gives 0 and 45 and uses n_minutes; 60 uses one_hour.
                int hours = status.shutdownMinutes / 60;
                int minutes = status.shutdownMinutes % 60;
                if (hours == 0) {
                    shutdownLabel.setText(String.format(StorageManager.getResourceString(
                            R.string.n_minutes), minutes));
                } else if (minutes == 0) {
                    if (hours > 1)
                        shutdownLabel.setText(String.format(StorageManager.getResourceString(
                            R.string.n_hours), hours));
                    else
                        shutdownLabel.setText(String.format(StorageManager.getResourceString(
                            R.string.one_hour), hours));
                } else {
                    if (hours > 1)
                        shutdownLabel.setText(String.format(StorageManager.getResourceString(
                            R.string.n_hours_minutes), hours, minutes));
                    else
                        shutdownLabel.setText(String.format(StorageManager.getResourceString(
                            R.string.n_hour_minutes), hours, minutes));
                }
            }
            // Re-enables the same five controls that the loading branch disables.
            channelLabel.setEnabled(true);
            securityButton.setEnabled(true);
            wifiButton.setEnabled(true);
            visibilityButton.setEnabled(true);
            threeGButton.setEnabled(true);

            visibilityButton.setSelected(status.visible);
            // A level above 2 shows full, above 1 shows mid, and anything else, including 0 or a
            // negative value, shows low.
            if (status.batteryLevel > 2)
                batteryIcon.setImageResource(R.drawable.ic_battery_full);
            else if (status.batteryLevel > 1)
                batteryIcon.setImageResource(R.drawable.ic_battery_mid);
            else
                batteryIcon.setImageResource(R.drawable.ic_battery_low);
            // Selected means a password is set; null and empty both count as none.
            securityButton.setSelected(!TextUtils.isEmpty(status.password));

            // A network object with an empty SSID counts as no network. onWifiClicked uses the
            // same test, so the button's selected state predicts which branch a tap takes.
            if (status.wifiNetwork != null && !TextUtils.isEmpty(status.wifiNetwork.ssid)) {
                wifiButton.setSelected(true);
                wifiSignalIcon.setVisibility(View.VISIBLE);
                wifiSsidLabel.setText(status.wifiNetwork.ssid);
                if (status.wifiNetwork.secured)
                    wifiSignalIcon.setImageResource(R.drawable.ic_wifi_4_lock);
                else
                    wifiSignalIcon.setImageResource(R.drawable.ic_wifi_4);
            } else {
                // The icon is cleared as well as hidden, so no stale image is left if it becomes
                // visible again.
                wifiSignalIcon.setImageDrawable(null);
                wifiSsidLabel.setText(R.string.no_wlan_connected);
                wifiSignalIcon.setVisibility(View.GONE);
                wifiButton.setSelected(false);
            }

            // Selected when mobileConfig is non-empty; onThreeGClicked branches on the same test.
            threeGButton.setSelected(!TextUtils.isEmpty(status.mobileConfig));
            cacheSizeLabel.setText(FileUtils.formatSize(usedCacheBytes) + "/" + FileUtils
                    .formatSize(totalCacheBytes));
        } else {
            ssidLabel.setText(R.string.loading);
            // The channel label is blanked rather than given loading text.
            channelLabel.setText("");
            versionLabel.setText(R.string.loading);
            wifiSsidLabel.setText(R.string.loading);
            shutdownLabel.setText(R.string.loading);
            cacheSizeLabel.setText(R.string.loading);
            channelLabel.setEnabled(false);
            securityButton.setEnabled(false);
            wifiButton.setEnabled(false);
            visibilityButton.setEnabled(false);
            threeGButton.setEnabled(false);
            batteryIcon.setImageDrawable(null);
            wifiSignalIcon.setImageDrawable(null);
        }

        // Always enabled, whatever the status, because the flag is held locally in StorageManager.
        hiddenFilesButton.setEnabled(true);
        hiddenFilesButton.setSelected(StorageManager.getInstance().showHiddenFiles);
    }

    static void showShutdownPicker(SettingActivity activity) {
        if (activity.isStatusReady()) {
            ChoiceDialog picker = new ChoiceDialog(activity);
            List<String> options = new ArrayList<String>();
            // Stays 0, the never entry, when the current value matches no option, for example 45
            // minutes.
            int selected = 0;
            // Builds six entries: index 0 is never, index 1 computes 0 minutes and is bumped to
            // 30, and indexes 2 to 5 give 60, 120, 180 and 240 minutes.
            for (int index = 0; index < 6; index++) {
                if (index == 0) {
                    options.add(StorageManager.getResourceString(R.string.never));
                } else {
                    // options are 30 minutes, then 1 to 4 hours
                    int totalMinutes = (index - 1) * 60;
                    if (totalMinutes == 0)
                        totalMinutes = 30;
                    if (activity.status.shutdownMinutes == totalMinutes)
                        selected = index;
                    // Labels use the same hour and minute formatting as refreshViews, so the
                    // picker text matches the row text.
                    int hours = totalMinutes / 60;
                    int minutes = totalMinutes % 60;
                    if (hours == 0) {
                        options.add(String.format(StorageManager.getResourceString(
                                R.string.n_minutes), minutes));
                    } else if (minutes == 0) {
                        if (hours > 1)
                            options.add(String.format(StorageManager.getResourceString(
                                R.string.n_hours), hours));
                        else
                            options.add(String.format(StorageManager.getResourceString(
                                R.string.one_hour), hours));
                    } else {
                        if (hours > 1)
                            options.add(String.format(StorageManager.getResourceString(
                                R.string.n_hours_minutes), hours, minutes));
                        else
                            options.add(String.format(StorageManager.getResourceString(
                                R.string.n_hour_minutes), hours, minutes));
                    }
                }
            }
            picker.setWidth(120);
            picker.setItems(options);
            picker.selectedIndex = selected;
            picker.setListener(new SleepTimeoutChoiceListener(activity));
            picker.show();
        }
    }

    static void showChannelPicker(SettingActivity activity) {
        if (activity.isStatusReady()) {
            ChoiceDialog picker = new ChoiceDialog(activity);
            List<String> options = new ArrayList<String>();
            // Lists channels 1 through 11, so the current channel maps to index channel - 1; for
            // example, channel 6 is index 5.
            for (int channel = 1; channel < 12; channel++)
                options.add(String.valueOf(channel));
            picker.setWidth(60);
            picker.setItems(options);
            picker.selectedIndex = activity.status.channel - 1;
            picker.setListener(new EnableChoiceListener(activity));
            picker.show();
        }
    }

    static void openWlanSettings(SettingActivity activity) {
        // Unlike onWifiClicked, this helper has no ready check.
        activity.startActivity(new Intent(activity, SetWLANActivity.class));
    }

    static void confirmClearCache(SettingActivity activity) {
        // Runs without the ready check; the work happens in the OK listener.
        MessageDialog dialog = MessageDialog.create(activity, R.string.warning,
                R.string.do_you_want_to_clear_cache);
        dialog.setOkDismissListener(new RefreshDismissListener(activity));
        dialog.show();
    }

    static void toggleHiddenFiles(SettingActivity activity) {
        StorageManager manager = StorageManager.getInstance();
        // The flag is flipped before refreshLocations so that the refresh sees the new value; the
        // button then mirrors it.
        manager.showHiddenFiles = !manager.showHiddenFiles;
        StorageManager.refreshLocations();
        activity.hiddenFilesButton.setSelected(manager.showHiddenFiles);
    }

    static void reboot(SettingActivity activity) {
        // Starts the task directly, with no confirmation dialog and no ready check.
        new ExitDelayTask(activity).execute();
    }

    static void onThreeGClicked(SettingActivity activity) {
        if (activity.isStatusReady()) {
            // With no config yet, this opens Mobile3GActivity to enter one; an existing config
            // first goes through the warning dialog.
            if (TextUtils.isEmpty(activity.status.mobileConfig)) {
                activity.startActivity(new Intent(activity, Mobile3GActivity.class));
            } else {
                MessageDialog dialog = MessageDialog.create(activity, R.string.warning,
                        R.string.change_settings_will_reboot_mlw);
                dialog.setOkDismissListener(new ResetDismissListener(activity));
                dialog.show();
            }
        }
    }

    static void confirmToggleVisibility(SettingActivity activity) {
        // Warns before any visibility change, in either direction.
        if (activity.isStatusReady()) {
            MessageDialog dialog = MessageDialog.create(activity, R.string.warning,
                    R.string.change_settings_will_reboot_mlw);
            dialog.setOkDismissListener(new ToggleFlagDismissListener(activity));
            dialog.show();
        }
    }

    static void onSecurityClicked(SettingActivity activity) {
        if (activity.isStatusReady()) {
            // With no password set, the set-password dialog opens; an existing one first brings up
            // the warning dialog.
            if (TextUtils.isEmpty(activity.status.password)) {
                SetPasswordDialog passwordDialog = new SetPasswordDialog(activity);
                passwordDialog.setListener(new PasswordSetListener(activity));
                passwordDialog.show();
            } else {
                MessageDialog dialog = MessageDialog.create(activity, R.string.warning,
                        R.string.change_settings_will_reboot_mlw);
                dialog.setOkDismissListener(new ClearStringSettingDismissListener(activity));
                dialog.show();
            }
        }
    }

    static void onWifiClicked(SettingActivity activity) {
        if (activity.isStatusReady()) {
            if (activity.status.wifiNetwork != null && !TextUtils.isEmpty(activity.status.wifiNetwork.ssid)) {
                MessageDialog dialog = MessageDialog.create(activity, R.string.warning,
                        R.string.change_settings_will_reboot_mlw);
                dialog.setOkDismissListener(new ForgetDismissListener(activity));
                dialog.show();
            } else {
                // With no network set, this opens the network list to choose one.
                activity.startActivity(new Intent(activity, SetWLANActivity.class));
            }
        }
    }

    static void showWaiting(SettingActivity activity) {
        // Opens the waiting screen but, unlike the other screens' helpers, keeps this activity
        // open.
        activity.startActivity(new Intent(activity, WaitingActivity.class));
    }

    static boolean clearRefreshing(SettingActivity activity) {
        // This only clears the flag and always returns false; it does not redraw, so refreshViews
        // must run afterwards for the device values to appear.
        activity.refreshing = false;
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.iv_back).setOnClickListener(new FinishClickListener(this));
        findViewById(R.id.ll_ssid).setOnClickListener(new SsidInputClickListener(this));
        findViewById(R.id.ll_shutdown).setOnClickListener(new SleepTimeoutClickListener(this));
        findViewById(R.id.ll_channel).setOnClickListener(new ChannelClickListener(this));
        findViewById(R.id.rl_wifi_network).setOnClickListener(new WifiNetworkClickListener(this));
        findViewById(R.id.ll_cache).setOnClickListener(new CleanCacheClickListener(this));
        findViewById(R.id.ll_hidden_files).setOnClickListener(new HiddenFilesClickListener(this));
        findViewById(R.id.rl_reboot).setOnClickListener(new RebootClickListener(this));

        dongleLayout = findViewById(R.id.ll_3g_dongle);

        WebDavAccount account = StorageManager.getInstance().getCallback();
        // The dongle row is hidden when there is no account or its protocol is below 2; protocol 2
        // and up show it.
        if (account == null || account.protocol < 2)
            dongleLayout.setVisibility(View.GONE);

        ssidLabel = (TextView) findViewById(R.id.label_ssid);
        wifiSsidLabel = (TextView) findViewById(R.id.label_wifi_ssid);
        versionLabel = (TextView) findViewById(R.id.label_version);
        channelLabel = (TextView) findViewById(R.id.label_channel);
        shutdownLabel = (TextView) findViewById(R.id.label_shutdown);
        appVersionLabel = (TextView) findViewById(R.id.label_appver);
        cacheSizeLabel = (TextView) findViewById(R.id.label_cache_size);
        threeGButton = (ImageButton) findViewById(R.id.button_3g);
        wifiButton = (ImageButton) findViewById(R.id.button_wifi);
        securityButton = (ImageButton) findViewById(R.id.button_security);
        visibilityButton = (ImageButton) findViewById(R.id.button_visibility);
        hiddenFilesButton = (ImageButton) findViewById(R.id.button_hidden_files);
        batteryIcon = (ImageView) findViewById(R.id.iv_battery_life);
        wifiSignalIcon = (ImageView) findViewById(R.id.iv_wifi_signal);

        // The buttons get their own listeners besides the row listeners above; the hidden-files
        // row and its button each get a separate HiddenFilesClickListener.
        threeGButton.setOnClickListener(new ResetClickListener(this));
        visibilityButton.setOnClickListener(new VisibilityClickListener(this));
        securityButton.setOnClickListener(new ApPasswordClickListener(this));
        wifiButton.setOnClickListener(new ClearSsidButtonClickListener(this));
        hiddenFilesButton.setOnClickListener(new HiddenFilesClickListener(this));

        // If the package lookup fails, the version label keeps its layout text and the stack trace
        // is printed.
        try {
            String appVersion = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionName;
            appVersionLabel.setText(appVersion);
        } catch (PackageManager.NameNotFoundException e2) {
            e2.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen starts a fresh load unless one is already running;
        // refreshViews then draws the loading state, because refreshing was just set.
        if (!refreshing) {
            refreshing = true;
            refreshViews();
            new CacheLoadTask(this).execute();
        }
    }
}
