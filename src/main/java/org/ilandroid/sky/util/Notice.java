/*
 * Content provider storing notices in one SQLite table in notice.db. Every operation ignores the
 * Uri and passes projection, selection and values straight to that table, so callers pick rows
 * only with where clauses. insert returns CONTENT_URI with the new row id appended.
 */
package org.ilandroid.sky.util;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The server's system notices seen on this phone: messageid, messagebody and messageuse
 * ("yes" once the user has confirmed the notice).
 */
public class Notice extends ContentProvider {

	public static final Uri CONTENT_URI = Uri.parse("content://org.ilandroid.sky.util.notice/notice");

	private static final String TABLE = "notice";

	private DatabaseHelper mOpenHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// The schema is version 1 and onUpgrade does nothing, so a higher version number
			// leaves the existing table unchanged.
			super(context, "notice.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " messageid TEXT, messagebody TEXT, messageuse TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		// SQLiteOpenHelper opens or creates the database only on the first query or write, not
		// here.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return mOpenHelper.getReadableDatabase().query(TABLE, projection, selection,
				selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.dordeza.notice";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId = mOpenHelper.getWritableDatabase().insert(TABLE, null, values);
		// SQLiteDatabase.insert returns -1 on failure, and that -1 then appears as the id in the
		// returned Uri.
		return ContentUris.withAppendedId(CONTENT_URI, rowId);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mOpenHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return mOpenHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
	}
}
