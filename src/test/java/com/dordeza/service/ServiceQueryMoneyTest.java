/*
 * Tests the balance query. With a saved account, the screen fetches the balance from the server
 * and shows it in the tips text, and no log message contains the password's MD5. Without an
 * account, it asks for login and passes its own class to KClogin.
 */
package com.dordeza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.dordeza.KClogin;
import com.dordeza.R;
import com.dordeza.testing.AppTestBase;
import com.dordeza.tools.MD5;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class ServiceQueryMoneyTest extends AppTestBase {
	@Test
	public void showsBalanceOfSavedAccount() {
		String uid = server.createAccount("13800000001", "pw1234");
		saveAccount(uid, "pw1234");
		ServiceQueryMoney screen = Robolectric.buildActivity(ServiceQueryMoney.class).setup().get();
		final TextView tips = (TextView) screen.findViewById(R.id.tips);
		// The text is replaced once the reply arrives, so the wait is on its heading rather than
		// on a fixed delay.
		waitFor(() -> tips.getText().toString().startsWith("查询余额\n"));
		String text = tips.getText().toString();
		assertTrue(text, text.contains("账号:" + uid + "\n"));
		assertTrue(text, text.contains("总账户余额:0.00元\n(其中:基本账户0.00元，赠送账户0.00元)\n"));
		// (?s) lets .* cross newlines; the expiry must be a yyyy-MM-dd date followed by a space
		// and a newline.
		assertTrue(text, text.matches("(?s).*账户余额有效期:\\d{4}-\\d\\d-\\d\\d \n.*"));
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			assertFalse(item.msg, item.msg.contains(MD5.md5("pw1234")));
	}

	@Test
	public void withoutAccountSendsToLogin() {
		ServiceQueryMoney screen = Robolectric.buildActivity(ServiceQueryMoney.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("查询余额请先登录!", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(KClogin.class.getName(), next.getComponent().getClassName());
		// The screen puts its own class in the class extra of the login intent.
		assertEquals(ServiceQueryMoney.class, next.getSerializableExtra("class"));
		assertTrue(screen.isFinishing());
	}
}
