/*
 * Selection and sort order are ignored here, unlike the platform SMS provider, which filters and
 * sorts by them.
 */
package com.dordeza.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's SMS store (authority sms: content://sms and content://sms/inbox),
 * which Robolectric lacks; messages are kept in memory, newest first. Registered by the tests, not
 * by the app's manifest.
 */
public class DeviceSms extends ContentProvider {
	private static final String[] COLUMNS = { "_id", "address", "body", "date", "type", "read" };
	private static final List<Object[]> messages = new ArrayList<Object[]>();

	/** A message arrives in the inbox; observers of content://sms are told. */
	public static void deliver(Context c, String from, String body) {
		ContentValues v = new ContentValues();
		v.put("address", from);
		v.put("body", body);
		c.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
	}

	@Override
	public boolean onCreate() {
		synchronized (messages) {
			messages.clear();
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor c = new MatrixCursor(projection == null ? COLUMNS : projection);
		synchronized (messages) {
			for (Object[] m : messages) {
				Object[] row = new Object[c.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					int at = java.util.Arrays.asList(COLUMNS).indexOf(c.getColumnName(i));
					row[i] = at < 0 ? null : m[at];
				}
				c.addRow(row);
			}
		}
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri added;
		synchronized (messages) {
			long id = messages.size() + 1;
			messages.add(0, new Object[] { id, values.getAsString("address"), values.getAsString("body"), System.currentTimeMillis(), 1, 0 });
			added = ContentUris.withAppendedId(Uri.parse("content://sms/inbox"), id);
		}
		getContext().getContentResolver().notifyChange(added, null);
		return added;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes and updates change nothing here and report 0 rows, unlike the platform provider.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
