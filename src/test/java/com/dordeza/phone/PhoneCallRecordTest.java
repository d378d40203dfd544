/*
 * Tests the call history screen. It lists PhoneCallHistory rows with name, number and today's time
 * as HH:mm. A row tap opens a dialog whose first item calls again and second deletes. After a call
 * hand-off (off-hook then idle), new device call-log rows are imported and repeats are merged into
 * a count shown after the number. Closing the screen must remove its receivers and call-state
 * listener. Reloads are detected by mListAdapter being replaced with a new object.
 */
package com.dordeza.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import com.dordeza.R;
import com.dordeza.standin.DeviceCallLog;
import com.dordeza.testing.AppTestBase;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.ilandroid.sky.util.PhoneCallHistory;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class PhoneCallRecordTest extends AppTestBase {
	/**
	 * Returns once the screen has set its first adapter.
	 */
	private PhoneCallRecord records() {
		PhoneCallRecord screen = Robolectric.buildActivity(PhoneCallRecord.class).setup().get();
		waitFor(() -> screen.mListAdapter != null);
		return screen;
	}

	private View row(PhoneCallRecord screen) {
		// The short idle lets the list lay out its children; getChildAt(0) is null when the list
		// is empty.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return ((ListView) screen.findViewById(R.id.list)).getChildAt(0);
	}

	@Test
	public void listsTodaysCallAsTimeCallsAgainAndDeletes() {
		saveAccount(server.createAccount("13800000064", "pw6464"), "pw6464");
		long now = System.currentTimeMillis();
		ContentValues cv = new ContentValues();
		cv.put("calltimestamp", now);
		cv.put("callname", "Zhang");
		cv.put("callnumber", "13912345678");
		// A count of 1 shows the bare number, with no repeat suffix.
		cv.put("calldistinctnum", 1);
		context.getContentResolver().insert(PhoneCallHistory.CONTENT_URI, cv);

		PhoneCallRecord screen = records();
		View row = row(screen);
		assertEquals("Zhang", PhoneCallTest.text(row, R.id.prog_list_title));
		assertEquals("13912345678", PhoneCallTest.text(row, R.id.prog_list_content));
		// A call from today shows only its hour and minute.
		assertEquals(new SimpleDateFormat("HH:mm").format(new Date(now)), PhoneCallTest.text(row, R.id.more_info_text));

		row.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent again = shadowOf(screen).getNextStartedActivity();
		assertEquals(CallScreenActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("13912345678", again.getStringExtra("called_num"));

		row.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals(0, screen.mListAdapter.getCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void callHandOffImportsNewDeviceCallLogRowsOnce() {
		// Binds DeviceCallLog to the CallLog authority, so the inserts in addDeviceCall and the
		// screen's reads go to it.
		Robolectric.setupContentProvider(DeviceCallLog.class, CallLog.AUTHORITY);
		addDeviceCall("13912345678");
		PhoneCallRecord screen = records();
		TelephonyManager tm = (TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE);
		// i=0 is the first load and shows one device call as the bare number. i=1 adds a second
		// call and a hand-off, giving "2次". i=2 is a hand-off with no new rows and must still show
		// 2, not 3, so each device row is imported only once.
		for (int i = 0; i < 3; i++) {
			if (i == 1) {
				addDeviceCall("13912345678");
			}
			// The current adapter is kept so the wait below can tell that a new load has replaced
			// it.
			Object before = screen.mListAdapter;
			if (i > 0) {
				shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
				shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
			}
			// The 1.5 s idle gives the delayed reload after a hand-off time to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
			waitFor(() -> screen.mListAdapter != before);
			assertEquals(i == 0 ? "13912345678" : "13912345678   2次", PhoneCallTest.text(row(screen), R.id.prog_list_content));
		}
		assertEquals(1, screen.mListAdapter.getCount());
	}

	@Test
	public void closedScreenStopsListeningForBroadcastsAndCallStates() {
		ActivityController<PhoneCallRecord> controller = Robolectric.buildActivity(PhoneCallRecord.class).setup();
		waitFor(() -> controller.get().mListAdapter != null);
		TelephonyManager tm = (TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// Earlier broadcasts are cleared so the final count covers only what happens after
		// destroy.
		shadowOf(context).clearBroadcastIntents();
		controller.pause().stop().destroy();
		for (String action : new String[] { "INTENAL_ACTION_PhoneCallRecord", "therehaveacallhandoff", "ACTION_LOADED_CALLLOG_COMPLETED" }) {
			assertFalse(action, shadowOf(context).hasReceiverForIntent(new Intent(action)));
		}
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// No broadcast follows the hand-off, so the call-state listener was removed as well.
		assertEquals(0, shadowOf(context).getBroadcastIntents().size());
	}

	/**
	 * Inserts one outgoing 30-second call dated now into the device call log.
	 */
	private void addDeviceCall(String number) {
		ContentValues cv = new ContentValues();
		cv.put(CallLog.Calls.NUMBER, number);
		cv.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
		cv.put(CallLog.Calls.DATE, System.currentTimeMillis());
		cv.put(CallLog.Calls.DURATION, 30);
		context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, cv);
	}
}
