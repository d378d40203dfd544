package com.dordeza.standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * lacks: contacts, their phone rows, phone lookup and each contact's vCard, kept in memory.
 * Registered by the tests, not by the app's manifest.
 */
public class DeviceContacts extends ContentProvider {
	private static final List<Object[]> contacts = new ArrayList<Object[]>();
	private static final String[] CONTACT = { "_id", "display_name", "has_phone_number", "in_visible_group", "lookup" };
	private static final String[] PHONE = { "_id", "contact_id", "display_name", "data1", "data2", "number", "lookup" };
	private static final Pattern WHERE = Pattern.compile("\\s*(\\w+)\\s*=\\s*'?([^']*?)'?\\s*");

	public static synchronized void add(String name, String... numbers) {
		contacts.add(new Object[] { (long) contacts.size() + 1, name, numbers });
	}

	public static synchronized void clear() {
		contacts.clear();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		List<String> p = uri.getPathSegments();
		boolean phones = p.get(0).equals("data") || p.get(0).equals("phone_lookup");
		MatrixCursor all = new MatrixCursor(phones ? PHONE : CONTACT);
		for (Object[] c : contacts) {
			String[] numbers = (String[]) c[2];
			if (!phones) {
				all.addRow(new Object[] { c[0], c[1], numbers.length > 0 ? 1 : 0, 1, "lookup" + c[0] });
				continue;
			}
			for (int i = 0; i < numbers.length; i++)
				all.addRow(new Object[] { (Long) c[0] * 100 + i, c[0], c[1], numbers[i], 2, numbers[i], "lookup" + c[0] });
		}
		String column = null, value = null;
		if (p.size() > 1 && p.get(0).equals("contacts")) {
			column = "_id";
			value = p.get(1);
		} else if (p.get(0).equals("phone_lookup")) {
			column = "number";
			value = p.get(1);
		} else if (selection != null) {
			Matcher m = WHERE.matcher(selection);
			// Only a single column = value or column = ? clause is understood, and anything else
			// throws, while the real contacts provider accepts any SQLite where clause; sortOrder
			// is ignored here as well.
			if (!m.matches())
				throw new IllegalArgumentException("stand-in does not know: " + selection);
			column = m.group(1);
			value = m.group(2).equals("?") ? args[0] : m.group(2);
		}
		String[] cols = projection == null ? all.getColumnNames() : projection;
		MatrixCursor out = new MatrixCursor(cols);
		while (all.moveToNext()) {
			// phone_lookup here needs exactly the same number string, while the real provider
			// matches numbers loosely, for example across formatting differences.
			if (column != null && !value.equals(all.getString(all.getColumnIndexOrThrow(column))))
				continue;
			Object[] row = new Object[cols.length];
			for (int i = 0; i < cols.length; i++) {
				int at = all.getColumnIndex(cols[i]);
				row[i] = at < 0 ? null : all.getString(at);
			}
			out.addRow(row);
		}
		all.close();
		return out;
	}

	/** content://com.android.contacts/contacts/as_vcard/<lookup key>: the contact as a vCard. */
	@Override
	public synchronized AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		String key = uri.getLastPathSegment();
		for (Object[] c : contacts) {
			if (!key.equals("lookup" + c[0]))
				continue;
			StringBuilder v = new StringBuilder("BEGIN:VCARD\r\nVERSION:2.1\r\nN:;" + c[1] + ";;;\r\nFN:" + c[1] + "\r\n");
			for (String n : (String[]) c[2])
				v.append("TEL;CELL:").append(n).append("\r\n");
			byte[] b = v.append("END:VCARD\r\n").toString().getBytes(StandardCharsets.UTF_8);
			try {
				File f = File.createTempFile("vcard", ".vcf");
				f.deleteOnExit();
				FileOutputStream out = new FileOutputStream(f);
				out.write(b);
				out.close();
				return new AssetFileDescriptor(ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY), 0, b.length);
			} catch (IOException e) {
				throw new FileNotFoundException(e.toString());
			}
		}
		throw new FileNotFoundException(uri.toString());
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// insert keeps nothing and returns null, and delete and update return 0, where the real
		// provider writes the rows.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
