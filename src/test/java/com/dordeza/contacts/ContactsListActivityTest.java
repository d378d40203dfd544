/*
 * Robolectric tests of the contacts list screen. Each test clears the static Resource contact
 * lists, seeds DeviceContacts and opens the screen through open(). The tests check three things:
 * rows sorted by pinyin initial, with one letter header per group; the letter bar jumping to a
 * group; and what a tap does. A contact with no number starts nothing, one number starts the call
 * screen, and several numbers open a choice dialog.
 */
package com.dordeza.contacts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dordeza.R;
import com.dordeza.phone.CallScreenActivity;
import com.dordeza.settings.Resource;
import com.dordeza.standin.DeviceContacts;
import com.dordeza.testing.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

public class ContactsListActivityTest extends AppTestBase {

	/**
	 * Runs the activity through setup, then polls until the list adapter is set, since it may not
	 * be ready right after setup. The final idle() drains queued main-looper work so the rows
	 * reflect the loaded data.
	 */
	private ContactsListActivity open() {
		final ContactsListActivity a = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
		waitFor(() -> a.getListAdapter() != null);
		idle();
		return a;
	}

	/**
	 * Each adapter item is a Map whose "Name" entry is the shown contact name; the cast is
	 * unchecked.
	 */
	private String name(ContactsListActivity a, int i) {
		return ((Map<String, String>) a.getListAdapter().getItem(i)).get("Name");
	}

	@Test
	public void listIsSortedByPinyinInitialAndLetterJumpsToGroup() {
		// These static lists outlive a single activity, so without clearing them a test would see
		// contacts left by an earlier one.
		Resource.allContactsList.clear();
		Resource.allContactsPhone.clear();
		// There are 28 entries with "Bob" twice, and the count of 27 below shows the repeated name
		// becomes one row. Numbers are "1380000" plus 1000+i, so index 0 gets 13800001000 and each
		// entry has its own number.
		String[] names = { "张三", "Bob", "王五", "amy", "陈明", "Dave", "方芳", "高飞", "黄河", "金星", "孔亮", "马丽",
				"牛顿", "欧阳", "彭湃", "钱多", "任我", "孙悟", "唐僧", "谢谢", "杨洋", "Zoe", "Eve", "Ivan", "Uma", "Vic",
				"李四", "Bob" };
		for (int i = 0; i < names.length; i++) {
			DeviceContacts.add(names[i], "1380000" + (1000 + i));
		}
		ContactsListActivity a = open();
		ListAdapter ad = a.getListAdapter();
		ListView lv = a.getListView();
		assertEquals(27, ad.getCount());
		assertEquals(View.GONE, a.findViewById(R.id.empty).getVisibility());
		String initials = "";
		// A header text is appended only when visible, so the exact A–Z string proves each letter
		// heads exactly one row, in order.
		for (int i = 0; i < ad.getCount(); i++) {
			View row = ad.getView(i, null, lv);
			TextView hint = (TextView) row.findViewById(R.id.text_first_char_hint);
			if (hint.getVisibility() == View.VISIBLE) {
				initials += hint.getText();
			}
			assertEquals(name(a, i), ((TextView) row.findViewById(R.id.content)).getText().toString());
		}
		assertEquals("ABCDEFGHIJKLMNOPQRSTUVWXYZ", initials);
		// Lowercase "amy" sorts first, so the ordering does not put uppercase Latin names ahead of
		// lowercase ones.
		assertEquals("amy", name(a, 0));
		assertEquals("Zoe", name(a, ad.getCount() - 1));

		// The jump must select the first row of the M group, whose only entry here is 马丽.
		a.findViewById(R.id.az13).performClick();
		idle();
		assertEquals("马丽", name(a, lv.getSelectedItemPosition()));

		// a second visit reads the shared list, and shows it the same way
		ContactsListActivity b = open();
		// A second activity must produce the same 27 rows in the same order as the first.
		assertEquals(27, b.getListAdapter().getCount());
		for (int i = 0; i < 27; i++) {
			assertEquals(name(a, i), name(b, i));
		}
	}

	@Test
	public void tappingAContactCallsItsNumberOrOffersAChoice() {
		Resource.allContactsList.clear();
		Resource.allContactsPhone.clear();
		DeviceContacts.add("张三", "13800001111");
		DeviceContacts.add("李四", "13900000001", "13900000002");
		DeviceContacts.add("安娜");
		ContactsListActivity a = open();
		ListView lv = a.getListView();
		// Sorted order here is 安娜 (A), 李四 (L), 张三 (Z), which fixes the positions tapped below.
		assertEquals("安娜", name(a, 0));
		lv.performItemClick(null, 0, 0);
		// A contact without a number starts no activity and leaves no dialog showing.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		assertEquals("张三", name(a, 2));
		lv.performItemClick(null, 2, 2);
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(CallScreenActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("13800001111", call.getStringExtra("called_num"));
		// The call screen is told through "request" to send the call request itself.
		assertTrue(call.getBooleanExtra("request", false));

		lv.performItemClick(null, 1, 1);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The offered numbers are compared as sets, so the order of the dialog items does not
		// matter.
		assertEquals(new HashSet<>(Arrays.asList("13900000001", "13900000002")),
				new HashSet<>(Arrays.asList((CharSequence[]) shadowOf(d).getItems()).stream().map(CharSequence::toString)
						.collect(java.util.stream.Collectors.toList())));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void tappingOneOfTwoNamesakesCallsItsOwnNumberAndClosesTheCursor() {
		Resource.allContactsList.clear();
		Resource.allContactsPhone.clear();
		DeviceContacts.add("Bob", "13800002222");
		DeviceContacts.add("Bob", "13800004444");
		ContactsListActivity a = open();
		// Resetting the close guard just before the tap means any error counted afterwards comes
		// from a cursor the tap left open.
		ShadowCloseGuard.reset();
		a.getListView().performItemClick(null, 0, 0);
		// The two namesakes share one row, and tapping it calls the first number added.
		assertEquals("13800002222", shadowOf(a).getNextStartedActivity().getStringExtra("called_num"));
		assertEquals(0, ShadowCloseGuard.getErrors().size());
	}
}
