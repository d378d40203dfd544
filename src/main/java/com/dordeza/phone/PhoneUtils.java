package com.dordeza.phone;

import android.content.Context;
import android.telecom.TelecomManager;

public class PhoneUtils {

	/** Answers the ringing call through the platform's TelecomManager. */
	public static void answerRingingCall(Context context) {
		TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
		tm.acceptRingingCall();
	}
}
