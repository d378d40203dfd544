/*
 * Handles incoming broadcasts only by logging each arrival; the intent is never read and
 * receiveMsg is never written here.
 */
package com.dordeza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dordeza.util.CustomLog;

public class SMSReceiver extends BroadcastReceiver {
	
	String receiveMsg = "";
	@Override
	public void onReceive(Context context, Intent intent) {
		CustomLog.i("SMSReceiver", "############onReceive(Context context, Intent intent)#############");
	}	
}
