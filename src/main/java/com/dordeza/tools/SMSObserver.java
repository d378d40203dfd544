/*
 * Reacts to changes in SMS content by reading the newest inbox message and, when its body has both
 * an account field and a password field, logs in on a new thread and sends the login's return code
 * to the handler. mLastId stops the same newest message from being handled twice, and mTaken, set
 * only after a login with return code 0, makes later changes return at once.
 */
package com.dordeza.tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.dordeza.util.CustomLog;

/**
 * Watches the SMS inbox for the message that carries a new account ("账号:" and "密码:"), logs
 * in with it, saves it and tells the handler the login's return code; 13 once it is taken.
 */
public class SMSObserver extends ContentObserver {
	private static final String TAG = "SMSObserver";
	/**
	 * Both patterns accept an ASCII or full-width colon, skip spaces and take the alphanumeric run
	 * after it, e.g. "账号：12345" yields 12345.
	 */
	private static final Pattern ACOUNT = Pattern.compile("账号[:：]\\s*([0-9A-Za-z]+)");
	private static final Pattern PWD = Pattern.compile("密码[:：]\\s*([0-9A-Za-z]+)");
	private Context mContext;
	private Handler mHandler;
	private long mLastId = -1;
	private volatile boolean mTaken = false;

	private SMSObserver(Context context, Handler handler) {
		super(handler);
		mContext = context;
		mHandler = handler;
	}

	public static SMSObserver getSMSObserver(Context context, Handler handler) {
		return new SMSObserver(context, handler);
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		if (mTaken)
			return;
		Cursor cursor = mContext.getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "_id", "body" }, null, null, "date desc");
		if (cursor == null)
			return;
		String body = null;
		// Only the newest row by date is read; when its _id equals the one handled last time, body
		// stays null and the change is ignored.
		if (cursor.moveToFirst() && cursor.getLong(0) != mLastId) {
			mLastId = cursor.getLong(0);
			body = cursor.getString(1);
		}
		cursor.close();
		if (body == null)
			return;
		final Matcher acount = ACOUNT.matcher(body);
		final Matcher pwd = PWD.matcher(body);
		if (!acount.find() || !pwd.find())
			return;
		CustomLog.i(TAG, "account sms: " + acount.group(1));
		new Thread(new Runnable() {
			public void run() {
				HttpTools mleon = new HttpTools();
				// The matchers found their groups before the thread started, so group(1) reads the
				// same matched account and password here.
				UserInfo mUserInfo = mleon.Longin(acount.group(1), pwd.group(1), mleon.isWifi(mContext));
				if (mUserInfo.returncode == 0) {
					mTaken = true;
					TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
					String imsi = tm.getSubscriberId();
					mUserInfo.phonecard_imsi = imsi == null ? "" : imsi;
					mUserInfo.saveUserInfo(mContext);
				}
				// The handler always receives the login's return code; message 13 follows only
				// once a login has succeeded.
				mHandler.sendEmptyMessage(mUserInfo.returncode);
				if (mTaken)
					mHandler.sendEmptyMessage(13);
			}
		}).start();
	}
}
