/*
 * Opens the settings screens from a main screen and checks changes against the box's value map.
 * Tests seed starting values with put, act through the screens and dialogs, then wait for the map
 * to hold the new value. openSettings and openWlan build each screen from the intent the previous
 * screen recorded. assertWaits also requires that the screen then starts WaitingActivity. Reboot,
 * forgetting a network and the failed 3G clear are checked without assertWaits.
 */
package com.beltevia.mobilelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.beltevia.mobilelite.configurations.Mobile3GActivity;
import com.beltevia.mobilelite.configurations.SetWLANActivity;
import com.beltevia.mobilelite.configurations.SettingActivity;
import com.beltevia.mobilelite.configurations.WaitingActivity;
import com.beltevia.mobilelite.storage.StorageManager;

/** More → Settings: the box's status, and each change sent to the box as a user makes it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Rule
	public BoxRule box = new BoxRule("usb1/notes.txt=hello");

	@Test
	public void showsTheBoxNameFirmwareAndBattery() {
		// A battery value of 1 is expected to show the low-battery icon.
		box.box.values().put("battery", "1");
		SettingActivity s = openSettings();
		// Both labels are read together as one string, each ending in the newline that shown adds.
		assertEquals("StorageBox\n2.0.0.6\n", BoxRule.shown(s.findViewById(R.id.label_ssid)) + BoxRule.shown(s.findViewById(R.id.label_version)));
		assertEquals(R.drawable.ic_battery_low,
				shadowOf(((ImageView) s.findViewById(R.id.iv_battery_life)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void renameStoresTheSsidOfAtMost32Characters() {
		SettingActivity s = openSettings();
		s.findViewById(R.id.ll_ssid).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		EditText input = (EditText) d.findViewById(R.id.text_input);
		// A 34-character text is cut to 32 by the input itself.
		input.setText("0123456789012345678901234567890123");
		assertEquals(32, input.getText().length());
		input.setText("Trip-Drive");
		d.findViewById(R.id.button_done).performClick();
		assertWaits(s, "ssid", "Trip-Drive");
	}

	@Test
	public void autoShutdownStoresTheMinutes() {
		SettingActivity s = openSettings();
		s.findViewById(R.id.ll_shutdown).performClick();
		// The 2-hours row is found by its formatted text and stored as minutes: 2 × 60 = 120.
		choose(String.format(s.getString(R.string.n_hours), 2));
		assertWaits(s, "shutdown_time", "120");
	}

	@Test
	public void channelStoresTheChannelPicked() {
		// Starts on channel 1, so the 6 read back can only come from the pick.
		box.box.values().put("wireless_channel", "1");
		SettingActivity s = openSettings();
		s.findViewById(R.id.ll_channel).performClick();
		choose("6");
		assertWaits(s, "wireless_channel", "6");
	}

	@Test
	public void ssidBroadcastTurnsOff() {
		SettingActivity s = openSettings();
		s.findViewById(R.id.button_visibility).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		assertWaits(s, "broadcast_status", "off");
	}

	@Test
	public void passwordOfEightCharactersIsSetAndSevenCannotBeSent() {
		// "secret1" has 7 characters and keeps Done disabled; "secret12" has 8 and allows sending.
		box.box.values().put("wpa2_password", "");
		SettingActivity s = openSettings();
		s.findViewById(R.id.button_security).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		View done = d.findViewById(R.id.button_done);
		for (int id : new int[] { R.id.text_password1, R.id.text_password2 })
			((EditText) d.findViewById(id)).setText("secret1");
		assertFalse(done.isEnabled());
		for (int id : new int[] { R.id.text_password1, R.id.text_password2 })
			((EditText) d.findViewById(id)).setText("secret12");
		done.performClick();
		assertWaits(s, "wpa2_password", "secret12");
	}

	@Test
	public void passwordsOfEqualLengthThatDifferCannotBeSent() {
		box.box.values().put("wpa2_password", "");
		SettingActivity s = openSettings();
		s.findViewById(R.id.button_security).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.text_password1)).setText("secret12");
		((EditText) d.findViewById(R.id.text_password2)).setText("secret13");
		// Both are 8 characters long and differ only in the last one, so Done stays disabled.
		assertFalse(d.findViewById(R.id.button_done).isEnabled());
	}

	@Test
	public void passwordIsRemoved() {
		SettingActivity s = openSettings();
		s.findViewById(R.id.button_security).performClick();
		// The dialog's OK is pressed with no text typed, and the box is then expected to hold an
		// empty password.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		assertWaits(s, "wpa2_password", "");
	}

	@Test
	public void rebootIsSentAndTheScreenCloses() {
		SettingActivity s = openSettings();
		s.findViewById(R.id.rl_reboot).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		// Reboot does not go through WaitingActivity; instead the screen finishes and the box's
		// reboot value becomes 1.
		BoxRule.waitFor(() -> s.isFinishing());
		assertEquals("1", box.box.values().get("reboot"));
	}

	@Test
	public void joiningAnOpenNetworkStoresItAsTheUpstream() {
		SetWLANActivity w = openWlan();
		// Cafe is listed with Security NONE in openWlan, so one tap joins it without a password
		// dialog.
		BoxRule.tapItem((ListView) w.findViewById(R.id.listView), "Cafe");
		assertWaits(w, "ap_environment", "Cafe");
	}

	@Test
	public void joiningASecuredNetworkSendsItsPassword() {
		SetWLANActivity w = openWlan();
		BoxRule.tapItem((ListView) w.findViewById(R.id.listView), "HomeNet");
		// HomeNet is WPA2, so the tap opens a password dialog; both the password and the network
		// name must reach the box.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.text_input)).setText("homepass");
		d.findViewById(R.id.button_done).performClick();
		assertWaits(w, "ap_environment_password", "homepass");
		assertEquals("HomeNet", box.box.values().get("ap_environment"));
	}

	@Test
	public void forgettingASavedNetworkRemovesItFromTheBox() {
		// One saved network, in the same numbered SSID= form as the scanned list in openWlan.
		box.box.values().put("multiple_ssid", "\n1.SSID=\"HomeNet\"");
		ListView list = (ListView) openWlan().findViewById(R.id.listView);
		View row = list.getChildAt(0);
		assertTrue(BoxRule.shown(row).startsWith("HomeNet\n"));
		row.findViewById(R.id.list_item_clean).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		// Forgetting the only saved network removes the key from the map altogether.
		BoxRule.waitFor(() -> !box.box.values().containsKey("multiple_ssid"));
	}

	@Test
	public void disconnectingTheUpstreamClearsItOnTheBox() {
		box.box.values().put("ap_environment", "Cafe");
		SettingActivity s = openSettings();
		s.findViewById(R.id.rl_wifi_network).performClick();
		// With an upstream joined, the WiFi row opens no dialog and goes straight to the network
		// list; the button then offers the disconnect.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(SetWLANActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		s.findViewById(R.id.button_wifi).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		// The cleared upstream is stored as the text "null", not as an empty value.
		assertWaits(s, "ap_environment", "null");
	}

	@Test
	public void disabling3gClearsItsSettingsOnTheBox() {
		box.box.values().put("3g_apn", "internet");
		SettingActivity s = openSettings();
		s.findViewById(R.id.button_3g).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		assertWaits(s, "3g_apn", "");
	}

	@Test
	public void disabling3gWhileTheBoxIsGoneIsToldAndNotWaitedFor() {
		box.box.values().put("3g_apn", "internet");
		SettingActivity s = openSettings();
		s.findViewById(R.id.button_3g).performClick();
		// The box is closed after the dialog opens and before OK is pressed, so the clear request
		// cannot reach it.
		box.box.close();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		BoxRule.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The failure is told by a toast, and no WaitingActivity is started.
		assertEquals("The mobile settings could not be cleared.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void savedMobileSettingsStoreTheApn() {
		SettingActivity s = openSettings();
		// With no APN put, the 3G button opens Mobile3GActivity instead of the disable dialog.
		s.findViewById(R.id.button_3g).performClick();
		Mobile3GActivity m = Robolectric.buildActivity(Mobile3GActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
		((EditText) m.findViewById(R.id.edit_apn).findViewById(R.id.edit_text)).setText("internet");
		m.findViewById(R.id.button_save).performClick();
		assertWaits(m, "3g_apn", "internet");
	}

	/** More → Settings from the main screen of a found box; returns once the box's status shows. */
	private SettingActivity openSettings() {
		// firstUse must be false before MainActivity is built. The wait for a StorageManager
		// callback holds back the menu taps until the main screen has set one.
		StorageManager.getInstance().firstUse = false;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		BoxRule.waitFor(() -> StorageManager.getInstance().getCallback() != null);
		main.findViewById(R.id.button_more).performClick();
		// Item 2 of the More menu opens settings.
		BoxRule.pickMenuItem(main.getWindow().getDecorView(), 2);
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The screen counts as ready when the SSID label matches the box's ssid value, so later
		// checks start from loaded status.
		BoxRule.waitFor(() -> BoxRule.shown(s.findViewById(R.id.label_ssid)).equals(box.box.values().get("ssid") + "\n"));
		return s;
	}

	/** Settings → Internet WLAN with no upstream joined; returns once the box's networks are listed. */
	private SetWLANActivity openWlan() {
		// Two scanned networks, HomeNet with WPA2 and the open Cafe; each entry follows a newline
		// and its number.
		box.box.values().put("wifi_ap_environment",
				"\n1.SSID=\"HomeNet\" Security=\"WPA2\" Signal=\"85\"\n2.SSID=\"Cafe\" Security=\"NONE\" Signal=\"40\"");
		SettingActivity s = openSettings();
		// With no ap_environment put, the WiFi button opens the network list directly.
		s.findViewById(R.id.button_wifi).performClick();
		SetWLANActivity w = Robolectric.buildActivity(SetWLANActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
		BoxRule.waitFor(() -> BoxRule.shown(w.findViewById(R.id.listView)).contains("Cafe\n"));
		return w;
	}

	/** Taps the row of the choice dialog shown. */
	private static void choose(String row) {
		// Runs pending main-looper work, so the choice dialog and its list exist before the tap.
		shadowOf(Looper.getMainLooper()).idle();
		BoxRule.tapItem(BoxRule.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class), row);
	}

	/** The box then holds the value, and the screen goes on to wait for the box's WiFi. */
	private void assertWaits(Activity screen, String key, String value) {
		// Both must hold in the same check: the value in the box's map and a started activity.
		// peek leaves the intent for the next line.
		BoxRule.waitFor(() -> value.equals(box.box.values().get(key)) && shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(WaitingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
