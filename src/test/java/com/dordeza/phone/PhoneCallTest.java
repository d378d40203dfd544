/*
 * Tests the dial pad. Keys build the number, with a long press on zero giving "+" and a long press
 * on delete clearing everything. Dialing starts the call screen with the digits, and that screen
 * keeps one history row per number whose calldistinctnum counts the calls. Without an account,
 * dialing goes to login with the number; with one, too short a number brings a prompt. A picked
 * contact with several numbers fills one number and offers a choice among that contact's own
 * numbers. The static text helpers are shared with the other phone tests.
 */
package com.dordeza.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dordeza.KClogin;
import com.dordeza.R;
import com.dordeza.standin.DeviceContacts;
import com.dordeza.testing.AppTestBase;
import com.dordeza.tools.UserInfo;

import org.ilandroid.sky.util.PhoneCallHistory;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class PhoneCallTest extends AppTestBase {
	private PhoneCall pad() {
		return Robolectric.buildActivity(PhoneCall.class).setup().get();
	}

	private void type(PhoneCall pad, int... keys) {
		for (int k : keys) {
			pad.findViewById(k).performClick();
		}
	}

	@Test
	public void keypadDialsAndCallScreenRecordsOneRowPerNumber() {
		String uid = server.createAccount("13800000061", "pw6161");
		saveAccount(uid, "pw6161");
		DeviceContacts.add("Zhang", "13912345678");
		PhoneCall pad = pad();
		EditText digits = (EditText) pad.findViewById(R.id.digits);
		// The long press puts "+" first; nine, nine and one delete then leave "+9".
		pad.findViewById(R.id.zero).performLongClick();
		type(pad, R.id.nine, R.id.nine, R.id.deleteButton);
		assertEquals("+9", digits.getText().toString());
		// A long press on delete clears the whole field, since the digits that follow must form
		// exactly 13912345678.
		pad.findViewById(R.id.deleteButton).performLongClick();
		type(pad, R.id.one, R.id.three, R.id.nine, R.id.one, R.id.two, R.id.three, R.id.four,
				R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.dialButton);
		Intent call = shadowOf(pad).getNextStartedActivity();
		assertEquals(CallScreenActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("13912345678", call.getStringExtra("called_num"));

		// Calling the same number twice keeps one history row, and its count goes from 1 to 2.
		for (int n = 1; n <= 2; n++) {
			// each start gets its own copy of the intent, as on a device
			CallScreenActivity screen = Robolectric.buildActivity(CallScreenActivity.class, new Intent(call)).setup().get();
			// The expected text is the callrequestok format filled with the saved account's answer
			// field.
			String ok = String.format(screen.getString(R.string.callrequestok), answer());
			waitFor(() -> ok.equals(text(screen, R.id.calling_text)));
			// The name is matched from DeviceContacts by the dialled number.
			assertEquals("Zhang", text(screen, R.id.calling_name));
			Cursor c = context.getContentResolver().query(PhoneCallHistory.CONTENT_URI, null, null, null, null);
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals(n, c.getInt(c.getColumnIndex("calldistinctnum")));
			c.close();
		}
	}

	@Test
	public void dialGoesToLoginWithoutAccountAndPromptsForShortNumbers() {
		PhoneCall pad = pad();
		type(pad, R.id.one, R.id.two, R.id.dialButton);
		Intent login = shadowOf(pad).getNextStartedActivity();
		assertEquals(KClogin.class.getName(), login.getComponent().getClassName());
		assertEquals("12", login.getStringExtra("called_num"));

		saveAccount(server.createAccount("13800000064", "pw6464"), "pw6464");
		// "12" is still in the field after the login redirect. With an account it is too short, so
		// a prompt appears instead of a call.
		type(pad, R.id.dialButton);
		assertNull(shadowOf(pad).getNextStartedActivity());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请您正确地输入电话号码！", shadowOf(prompt).getMessage().toString());
	}

	@Test
	public void pickedContactWithSeveralNumbersOffersOnlyItsOwn() {
		DeviceContacts.add("Li", "13911111111", "13922222222");
		DeviceContacts.add("Wang", "13933333333", "13944444444");
		PhoneCall pad = pad();
		EditText digits = (EditText) pad.findViewById(R.id.digits);
		for (int id = 1; id <= 2; id++) {
			// The expected numbers show that id 1 is the first contact added and id 2 the second.
			// The pick first fills that contact's last number, and choosing item 0 in the dialog
			// replaces it with the first.
			pad.onActivityResult(12, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id)));
			assertEquals(id == 1 ? "13922222222" : "13944444444", digits.getText().toString());
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			idle();
			assertEquals(id == 1 ? "13911111111" : "13933333333", digits.getText().toString());
		}
	}

	/**
	 * Loads the saved account and returns its answer field, used to build the expected success
	 * text.
	 */
	private String answer() {
		UserInfo info = new UserInfo();
		info.loadUserInfo(context);
		return info.answer;
	}

	static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
