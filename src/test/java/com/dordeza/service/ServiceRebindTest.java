/*
 * Tests changing the account's bound phone. requestCode saves an account, submits the new number
 * and password, then takes the one SMS the server sent to that number and pulls out the code.
 * confirm types a code and submits it. Both helpers share the screen field, so requestCode has to
 * run before confirm.
 */
package com.dordeza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.dordeza.KC2011;
import com.dordeza.KClogin;
import com.dordeza.R;
import com.dordeza.testing.AppTestBase;
import com.dordeza.tools.UserInfo;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ServiceRebindTest extends AppTestBase {
	/**
	 * Set by requestCode, then read by confirm and the asserts.
	 */
	private ServiceRebind screen;

	private String requestCode(String uid, String newPhone) {
		saveAccount(uid, "pw1234");
		screen = Robolectric.buildActivity(ServiceRebind.class).setup().get();
		((EditText) screen.findViewById(R.id.e_acount)).setText(newPhone);
		((EditText) screen.findViewById(R.id.e_pwd)).setText("pw1234");
		screen.findViewById(R.id.e_login).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		List<String> sms = server.takeSms(newPhone);
		// Exactly one SMS must have gone to the new number; the regex captures the word characters
		// after the code label.
		assertEquals(1, sms.size());
		Matcher m = Pattern.compile("验证码:(\\w+)").matcher(sms.get(0));
		assertTrue(sms.get(0), m.find());
		return m.group(1);
	}

	private void confirm(String code) {
		((EditText) screen.findViewById(R.id.e_validate)).setText(code);
		screen.findViewById(R.id.e_register).performClick();
	}

	@Test
	public void codeFromSmsChangesCallbackNumber() {
		String uid = server.createAccount("13800000004", "pw1234");
		confirm(requestCode(uid, "13900000004"));
		waitFor(() -> screen.isFinishing());
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(KC2011.class.getName(), next.getComponent().getClassName());
		assertEquals("tabs_phone", next.getStringExtra("opentab"));
		// Both the server's caller number and the locally saved phonecard_number must now be the
		// new phone.
		assertEquals("13900000004", server.caller(uid));
		UserInfo saved = new UserInfo();
		saved.loadUserInfo(context);
		assertEquals("13900000004", saved.phonecard_number);
	}

	@Test
	public void wrongCodeShowsReason() {
		String uid = server.createAccount("13800000005", "pw1234");
		String code = requestCode(uid, "13900000005");
		final AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		// Appending a digit guarantees a code different from the real one.
		confirm(code + "9");
		// first is the alert from the request step, so the wait ends on the next alert.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
		assertEquals("验证码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNotEquals("13900000005", server.caller(uid));
		assertTrue(!screen.isFinishing());
	}

	@Test
	public void withoutAccountSendsToLogin() {
		ServiceRebind noAccount = Robolectric.buildActivity(ServiceRebind.class).setup().get();
		assertEquals("绑定手机请先登录!", ShadowToast.getTextOfLatestToast());
		assertEquals(KClogin.class.getName(), shadowOf(noAccount).getNextStartedActivity().getComponent().getClassName());
		assertTrue(noAccount.isFinishing());
	}
}
