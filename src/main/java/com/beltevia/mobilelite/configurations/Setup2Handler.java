/*
 * Handler holding a Setup2Activity; it adds no message handling.
 */
package com.beltevia.mobilelite.configurations;

import android.os.Handler;

final class Setup2Handler extends Handler {
	final Setup2Activity activity;

	Setup2Handler(Setup2Activity activity) {
		this.activity = activity;
	}
}
