/*
 * Watches call-state changes, and each time the state becomes idle it schedules a
 * "therehaveacallhandoff" broadcast 1.5 s later through its own Handler. An idle report inside
 * that window cancels and reposts the pending runnable, so a burst produces one broadcast. Ringing
 * and off-hook states are only logged.
 */
package com.dordeza.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.dordeza.util.CustomLog;

public class HandingCallListener extends PhoneStateListener {
	private final String TAG="IncomingCallListener";
	private final int MSG_CLOSE_DLG = 0;
	private ITelephony mPhone;
	private Context mContext=null;
	private int state = 3;
	/**
	 * Built when the listener is constructed, so the constructing thread needs a Looper, and the
	 * delayed broadcast runs on that thread.
	 */
	Handler handler =new Handler();
	updateCalllog mupdateCalllog=new updateCalllog();
	public HandingCallListener(ITelephony phone, Context context) {
		super();
		CustomLog.i(TAG,"============HandingCallListener(ITelephony phone,Context context)...=============");
		mPhone = phone;
		mContext = context;
		
	}

	
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			CustomLog.i(TAG, "CALL_STATE_IDLE 1");
			NeedToUpdate(state,3);
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			CustomLog.i(TAG, "CALL_STATE_RINGING 1");
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			CustomLog.i(TAG, "CALL_STATE_OFFHOOK 1");
			break;
		}
	}
	
	private class updateCalllog implements Runnable{

		@Override
		public void run() {
			Intent intent=new Intent("therehaveacallhandoff");
			mContext.sendBroadcast(intent);
		}
	
	}
	
	public void NeedToUpdate(int state,int newstate){
		CustomLog.i(TAG, "HandingCallListener.NeedToUpdate(int state,int newstate)...");
		// CALL_STATE_IDLE is 0 and onCallStateChanged always passes 3 as newstate, so this
		// condition holds for every idle report.
		if(state!=newstate){
		handler.removeCallbacks(mupdateCalllog);
		handler.postDelayed(mupdateCalllog,1500);
		}
	}
}
