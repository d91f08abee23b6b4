package com.beltevia.mobilelite.help;

import android.app.Activity;
import android.os.Bundle;

import com.beltevia.mobilelite.R;

/**
 * The help screen of the old home screen and explorer: how to find the device and browse it.
 */
public class HelpActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.help);
		setContentView(R.layout.view_help);
	}
}
