package com.dordeza;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.dordeza.tools.UserInfo;

import org.ilandroid.sky.util.PhoneCallHistory;

/**
 * Base of the call screens: the contacts column names a subclass fills, the name lookup for a
 * number, and the import of the device's call log into the call history.
 */
public class baseActivity extends Activity {
	protected Context mContext = this;
	protected Uri ScontactUri = null;
	protected String Sdisplayname = null;
	protected String SContactsiD = null;
	protected Uri SCONTENT_URI = null;
	protected String SCONTACT_ID = null;
	protected String SNUMBER = null;
	protected String SLookupname = null;

	/** The contact's name for the number, or null. */
	public String getPeople(String number) {
		String name = null;
		Cursor c = getContentResolver().query(SCONTENT_URI, new String[] { Sdisplayname },
				SNUMBER + " = ?", new String[] { number }, null);
		if (c != null) {
			if (c.moveToFirst()) {
				name = c.getString(0);
			}
			c.close();
		}
		return name;
	}

	/** The device call log rows newer than the last one saved. */
	public Cursor getCallLog() {
		UserInfo mUserInfo = new UserInfo();
		mUserInfo.loadUserInfo(mContext);
		return getContentResolver().query(CallLog.Calls.CONTENT_URI, null, CallLog.Calls._ID + " > ?",
				new String[] { String.valueOf(mUserInfo.lastcall) }, CallLog.Calls._ID + " asc");
	}

	/** Puts the new device call log rows into the call history, one row per number. */
	public void saveAllCallLogRecord() {
		UserInfo mUserInfo = new UserInfo();
		mUserInfo.loadUserInfo(mContext);
		Cursor c = getCallLog();
		if (c == null) {
			return;
		}
		while (c.moveToNext()) {
			String number = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
			String name = c.getString(c.getColumnIndex(CallLog.Calls.CACHED_NAME));
			String[] args = new String[] { number };
			Cursor history = getContentResolver().query(PhoneCallHistory.CONTENT_URI, null, "callnumber = ?", args, null);
			ContentValues cv = new ContentValues();
			cv.put("calltimestamp", c.getLong(c.getColumnIndex(CallLog.Calls.DATE)));
			if (history != null && history.moveToFirst()) {
				cv.put("calldistinctnum", history.getInt(history.getColumnIndex("calldistinctnum")) + 1);
				getContentResolver().update(PhoneCallHistory.CONTENT_URI, cv, "callnumber = ?", args);
			} else {
				cv.put("callname", name != null ? name : number);
				cv.put("callnumber", number);
				cv.put("calltimelength", c.getLong(c.getColumnIndex(CallLog.Calls.DURATION)));
				cv.put("calltype", c.getInt(c.getColumnIndex(CallLog.Calls.TYPE)));
				cv.put("calldistinctnum", 1);
				getContentResolver().insert(PhoneCallHistory.CONTENT_URI, cv);
			}
			if (history != null) {
				history.close();
			}
			mUserInfo.lastcall = c.getLong(c.getColumnIndex(CallLog.Calls._ID));
		}
		c.close();
		mUserInfo.saveLastcallTIme(mContext);
		sendBroadcast(new Intent("INTENAL_ACTION_PhoneCallRecord"));
	}
}
