/*
 * Drives ContactsListAdapter straight from a MatrixCursor without any activity. It checks that a
 * row shows its letter header only when its pinyin initial differs from the row before it.
 */
package com.dordeza.contacts;

import static org.junit.Assert.*;

import android.database.MatrixCursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dordeza.R;
import com.dordeza.testing.AppRunner;
import com.dordeza.ui.ContactsListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppRunner.class)
public class ContactsListAdapterTest {

	@Test
	public void letterHeaderOnlyWhereThePinyinInitialChanges() {
		MatrixCursor c = new MatrixCursor(new String[] { "_id", "name" });
		String[] names = { "安娜", "amy", "Bob", "白雪", "陈明" };
		for (int i = 0; i < names.length; i++) {
			c.addRow(new Object[] { i, names[i] });
		}
		ContactsListAdapter ad = new ContactsListAdapter(RuntimeEnvironment.getApplication(), R.layout.contact_list_item,
				c, new String[] { "name" }, new int[] { R.id.content });
		ListView lv = new ListView(RuntimeEnvironment.getApplication());
		String headers = "";
		for (int i = 0; i < names.length; i++) {
			View row = ad.getView(i, null, lv);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.content)).getText().toString());
			TextView hint = (TextView) row.findViewById(R.id.text_first_char_hint);
			// "-" marks a row without a header. 安娜 opens A, amy shares it, Bob opens B, 白雪 shares
			// it and 陈明 opens C, giving "A-B-C".
			headers += hint.getVisibility() == View.VISIBLE ? hint.getText() : "-";
		}
		assertEquals("A-B-C", headers);
	}
}
