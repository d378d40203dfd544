/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): only the members
 * the app calls. Nothing is sent anywhere; events are written to the log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "event " + eventId);
	}

	public static void onEventBegin(Context context, String eventId) {
		Log.d(TAG, "event begin " + eventId);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getSimpleName());
	}
}
