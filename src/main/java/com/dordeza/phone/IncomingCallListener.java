package com.dordeza.phone;

import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.dordeza.util.CustomLog;

/**
 * Watches the call state while the callback is awaited: a ringing call is handed to the handler
 * to be answered (MSG_BIGSDK), and the end of a call (idle after ringing or off-hook) closes the
 * screen (MSG_CLOSE_DLG).
 */
public class IncomingCallListener extends PhoneStateListener {
	private final String TAG="IncomingCallListener";
	private final int MSG_CLOSE_DLG = 0;
	private final int MSG_BIGSDK = 23;
	private ITelephony mPhone;
	private Handler mHandler;
	private boolean inCall = false;

	public IncomingCallListener(ITelephony phone, Handler handler) {
		super();
		mPhone = phone;
		mHandler = handler;
	}

	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
			CustomLog.i(TAG, "CALL_STATE_RINGING " + incomingNumber);
			inCall = true;
			mHandler.sendEmptyMessage(MSG_BIGSDK);
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			inCall = true;
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			// The state at registration is reported at once; only an idle after a call ends it.
			if (inCall) {
				mHandler.sendEmptyMessage(MSG_CLOSE_DLG);
			}
			break;
		}
	}
}
