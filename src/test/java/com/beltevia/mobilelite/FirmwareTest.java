package com.beltevia.mobilelite;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.beltevia.mobilelite.configurations.RouterController;
import com.beltevia.mobilelite.storage.StorageManager;

/**
 * The firmware check when the box is found. Alone in its class: the first start must be the JVM's first, as the
 * main screen shows the drives only when they differ from the ones the app already holds.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {
	@Rule
	public BoxRule box = new BoxRule("usb1/notes.txt=hello");

	@Test
	public void theUpgradeIsOfferedOnlyBelowTheBundledVersion() {
		MainActivity main = start(box, "2.0.0.6");
		BoxRule.waitFor(() -> BoxRule.shown(main.getWindow().getDecorView()).contains("notes.txt"));
		// Listing follows the box found, which started the check through execute(): on AsyncTask's serial executor, so
		// what is queued there now runs after the check, and what it posts runs after the check's result.
		boolean[] done = { false };
		AsyncTask.SERIAL_EXECUTOR.execute(() -> new Handler(Looper.getMainLooper()).post(() -> done[0] = true));
		BoxRule.waitFor(() -> done[0]);
		assertNull(ShadowDialog.getLatestDialog());
		start(box, "2.0.0.5");
		BoxRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		String offer = BoxRule.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(offer, offer.contains(main.getString(R.string.upgrade_available)) && offer.contains(main.getString(R.string.update_now)));
	}

	/** Starts the program (not first use) as a fresh start does: no box known yet, then the box reporting the firmware is found. */
	static MainActivity start(BoxRule box, String firmware) {
		box.box.values().put("firmware_version", firmware);
		BoxRule.waitFor(() -> !RouterController.getInstance().isRunning());
		StorageManager.getInstance().setCallback(null);
		StorageManager.getInstance().firstUse = false;
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Taps Update now on the offer once it shows; returns the upgrade dialog. */
	static Dialog updateNow() {
		BoxRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		return ShadowDialog.getLatestDialog();
	}
}
