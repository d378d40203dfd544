/*
 * Drives the KClogin screen under Robolectric with accounts made on the test server. The first
 * test logs in with the saved account. It expects the screen to finish after starting the call
 * screen for the waiting number and then the class given in the "class" extra, with
 * FLAG_ACTIVITY_SINGLE_TOP set. The second test fails once with a wrong saved password, then
 * succeeds after the right one is typed.
 */
package com.dordeza.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dordeza.KClogin;
import com.dordeza.R;
import com.dordeza.phone.CallScreenActivity;
import com.dordeza.service.ServiceSignIn;
import com.dordeza.testing.AppTestBase;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class KCloginTest extends AppTestBase {
	@Test
	public void loginReturnsToTheCallerAndPlacesTheWaitingCall() {
		String uid = server.createAccount("13700137000", "secret");
		saveAccount(uid, "secret");
		Intent start = new Intent(context, KClogin.class).putExtra("class", ServiceSignIn.class)
				.putExtra("called_num", "13312345678");
		KClogin login = Robolectric.buildActivity(KClogin.class, start).setup().get();
		assertEquals(uid, ((EditText) login.findViewById(R.id.e_acount)).getText().toString());

		login.findViewById(R.id.e_login).performClick();
		waitFor(() -> {
			// Each check advances the main looper by 500 ms, so delayed main-thread work queued by
			// the login can run before isFinishing is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return login.isFinishing();
		});
		// Started activities come back in start order, so the call screen must have been started
		// before the return to the caller.
		Intent call = shadowOf(login).getNextStartedActivity();
		assertEquals(CallScreenActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("13312345678", call.getStringExtra("called_num"));
		Intent back = shadowOf(login).getNextStartedActivity();
		assertEquals(ServiceSignIn.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
	}

	@Test
	public void loginAgainAfterAFailureShowsTheProgressAgain() {
		String uid = server.createAccount("13700137001", "secret");
		saveAccount(uid, "wrong");
		KClogin login = Robolectric.buildActivity(KClogin.class).setup().get();
		login.findViewById(R.id.e_login).performClick();
		// The progress dialog from the first click is kept so the retry can be checked to show
		// that same dialog again.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());

		((EditText) login.findViewById(R.id.e_pwd)).setText("secret");
		login.findViewById(R.id.e_login).performClick();
		assertTrue(progress.isShowing());
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return login.isFinishing();
		});
	}
}
