/*
 * Stand-in for the device's call log (authority "call_log", CallLog.Calls), which Robolectric
 * lacks: an in-memory SQLite table with the CallLog.Calls columns the app reads. Register it in a
 * test with Robolectric.setupContentProvider(DeviceCallLog.class, CallLog.AUTHORITY).
 */
package com.dordeza.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class DeviceCallLog extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT,"
				+ " type INTEGER, date INTEGER, duration INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return db.query("calls", projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert("calls", null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete("calls", selection, args);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update("calls", values, selection, args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
