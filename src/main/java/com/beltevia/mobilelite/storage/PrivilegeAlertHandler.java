/*
 * Shows an alert naming a path the device lacks privileges for. It runs when a message reaches
 * this handler with that path as its obj.
 */
package com.beltevia.mobilelite.storage;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

final class PrivilegeAlertHandler extends Handler
{

	final StorageManager storageManager;
	
	PrivilegeAlertHandler(StorageManager sManager)
	{
		super();
		
		storageManager=sManager;
	}
	@Override
	public final void handleMessage(Message message)
	{
		String strPath=(String)message.obj;
		
		
		// The dialog is built on the app's current activity, so an activity must be in front when
		// the message arrives.
		AlertDialog alertDialog=(new AlertDialog.Builder(StorageManager.getApp().getCurrentActivity()))
		.setMessage("The device has insufficient privileges to access path: "+strPath)
		.setPositiveButton("OK",null)
		.create();
		alertDialog.show();
	}
}
