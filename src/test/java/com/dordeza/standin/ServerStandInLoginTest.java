/*
 * Tests login against the server. A wrong password shows the server's reason and saves nothing;
 * the right password on the same screen then saves the account id and password.
 */
package com.dordeza.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.widget.EditText;

import com.dordeza.KClogin;
import com.dordeza.R;
import com.dordeza.testing.AppTestBase;
import com.dordeza.tools.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ServerStandInLoginTest extends AppTestBase {
	@Test
	public void wrongPasswordShowsTheServersReasonTheRightOneSavesTheAccount() {
		String uid = server.createAccount("13800138000", "secret");
		KClogin login = Robolectric.buildActivity(KClogin.class).setup().get();
		EditText pwd = login.findViewById(R.id.e_pwd);
		((EditText) login.findViewById(R.id.e_acount)).setText("13800138000");
		pwd.setText("wrong");
		login.findViewById(R.id.e_login).performClick();
		// Waits until the latest alert is no longer the progress spinner, so its message is the
		// server's reply.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("账号或密码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(new UserInfo().hasAccount(context));

		pwd.setText("secret");
		login.findViewById(R.id.e_login).performClick();
		// The wait is on the account being saved, which the right password leads to.
		waitFor(() -> new UserInfo().hasAccount(context));
		UserInfo saved = new UserInfo();
		saved.loadUserInfo(context);
		assertEquals(uid, saved.id_of_kc);
		assertEquals("secret", saved.password_of_kc);
	}
}
