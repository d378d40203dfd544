/*
 * Content provider for the call history table in callhistory.db, which baseActivity queries and
 * updates by callnumber. Like Notice, every operation ignores the Uri and hands projection,
 * selection and values straight to SQLite.
 */
package org.ilandroid.sky.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's call history: one row per called number, kept in SQLite.
 */
public class PhoneCallHistory extends ContentProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://org.ilandroid.sky.util.PhoneCallHistory/callhistory");
	private static final String TABLE = "callhistory";
	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		// The helper opens or creates the database only on first use; callnumber has no unique
		// constraint, so one row per number holds only while callers update an existing row before
		// inserting.
		mHelper = new SQLiteOpenHelper(getContext(), "callhistory.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, calltimestamp INTEGER,"
						+ " callname TEXT, callnumber TEXT, calltimelength INTEGER, calltype INTEGER, calldistinctnum INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.dordeza.callhistory";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
		// The id is appended as a path segment; a failed insert puts -1 there.
		return Uri.withAppendedPath(CONTENT_URI, String.valueOf(id));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Returns how many rows changed; zero means no row matched the selection.
		return mHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
	}
}
