/*
 * Tests the call screen, which is started with "called_num" and "request"=true. It sends the call
 * request and shows the server's reply in calling_text. It then answers a ringing call through
 * TelecomManager, stays open while off-hook and finishes on idle. A failed request shows the
 * server's reason and closes after a delay. AnsweringTelecom counts acceptRingingCall calls in a
 * static counter, which each test using it resets first.
 */
package com.dordeza.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.dordeza.R;
import com.dordeza.testing.AppTestBase;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

public class CallScreenActivityTest extends AppTestBase {
	/** Counts the answers the app asks the platform for. */
	@Implements(TelecomManager.class)
	public static class AnsweringTelecom extends ShadowTelecomManager {
		/**
		 * The counter is static and shared across tests, so each test sets it to 0 before use.
		 */
		static int answered;

		@Implementation
		protected void acceptRingingCall() {
			answered++;
		}
	}

	private CallScreenActivity call(String number) {
		Intent intent = new Intent(context, CallScreenActivity.class).putExtra("called_num", number)
				.putExtra("request", true);
		return Robolectric.buildActivity(CallScreenActivity.class, intent).setup().get();
	}

	@Test
	public void failedCallShowsServerReasonAndCloses() {
		String uid = server.createAccount("13800000062", "pw6262");
		// The saved password differs from the server's, so the request fails.
		saveAccount(uid, "wrong");
		CallScreenActivity screen = call("13912345678");
		String asking = screen.getString(R.string.callrequest);
		// Waits until the text moves off the asking message, that is, until the reply has been
		// shown.
		waitFor(() -> !asking.equals(PhoneCallTest.text(screen, R.id.calling_text)));
		assertEquals("账号或密码错误", PhoneCallTest.text(screen, R.id.calling_text));
		assertFalse(screen.isFinishing());
		// The screen stays open with the reason and finishes only once 5 s of simulated time have
		// passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(screen.isFinishing());
	}

	@Test
	@Config(shadows = AnsweringTelecom.class)
	public void ringingCallbackIsAnsweredAndEndedCallCloses() {
		AnsweringTelecom.answered = 0;
		String uid = server.createAccount("13800000063", "pw6363");
		saveAccount(uid, "pw6363");
		CallScreenActivity screen = call("13912345678");
		String asking = screen.getString(R.string.callrequest);
		waitFor(() -> !asking.equals(PhoneCallTest.text(screen, R.id.calling_text)));
		TelephonyManager tm = (TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE);
		assertEquals(0, AnsweringTelecom.answered);
		// A ringing state after a successful request must lead to exactly one answer.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "95013");
		idle();
		assertEquals(1, AnsweringTelecom.answered);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		idle();
		// Going off-hook keeps the screen open; only the return to idle closes it.
		assertFalse(screen.isFinishing());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	@Config(shadows = AnsweringTelecom.class)
	public void turnedScreenSendsNoSecondRequestAndTheClosedOneAnswersNoLaterCall() {
		AnsweringTelecom.answered = 0;
		saveAccount(server.createAccount("13800000065", "pw6565"), "pw6565");
		Intent intent = new Intent(context, CallScreenActivity.class).putExtra("called_num", "13912345678")
				.putExtra("request", true);
		ActivityController<CallScreenActivity> controller = Robolectric.buildActivity(CallScreenActivity.class, intent).setup();
		CallScreenActivity first = controller.get();
		String asking = first.getString(R.string.callrequest);
		waitFor(() -> !asking.equals(PhoneCallTest.text(first, R.id.calling_text)));
		// recreate destroys the first instance and builds a second from the same intent. The new
		// instance's empty calling_text shows it sent no request of its own.
		controller.recreate();
		assertEquals("", PhoneCallTest.text(controller.get(), R.id.calling_text));
		TelephonyManager tm = (TelephonyManager) first.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "95013");
		idle();
		// Neither the destroyed instance nor the new one answers the later ringing call.
		assertEquals(0, AnsweringTelecom.answered);
	}
}
