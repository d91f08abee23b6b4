/*
 * Reuses ConnectionScreenTest.start to show the phone's networks and taps row 2, which holds the
 * secured Office network. Pressing done with nothing typed must show the password_is_empty message
 * and leave WifiManager with no configured network. Tapping the row again and typing "secret12"
 * must leave an enabled configuration for Office.
 */
package com.beltevia.mobilelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** With no box, a secured network tapped on the connection screen asks for its password and joins with it. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionScreenPasswordTest {
	@Rule
	public BoxRule box = BoxRule.none();

	@Test
	public void refusesAnEmptyPasswordAndJoinsWithTheOneTyped() {
		ListView list = ConnectionScreenTest.start();
		list.performItemClick(list.getChildAt(2), 2, 0);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(BoxRule.shown(ask.getWindow().getDecorView()).contains("Office\n"));
		ask.findViewById(R.id.button_done).performClick();
		assertTrue(BoxRule.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(list.getContext().getString(R.string.password_is_empty)));
		assertTrue(ConnectionScreenTest.wifi().getConfiguredNetworks().isEmpty());
		list.performItemClick(list.getChildAt(2), 2, 0);
		ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.text_input)).setText("secret12");
		ask.findViewById(R.id.button_done).performClick();
		BoxRule.waitFor(() -> ConnectionScreenTest.joined("Office") != null);
		// WifiConfiguration keeps a WPA passphrase wrapped in double quotes, so the expected key
		// carries them.
		assertEquals("\"secret12\"", ConnectionScreenTest.joined("Office").preSharedKey);
	}
}
