/*
 * Tests changing the password. fill opens the screen, enters the old password and the new one
 * twice, and taps update. Results are checked by logging in through HttpTools, where returncode 0
 * means success, and against the password the server stores.
 */
package com.dordeza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.dordeza.R;
import com.dordeza.testing.AppTestBase;
import com.dordeza.tools.HttpTools;
import com.dordeza.tools.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UpdatePwdActivityTest extends AppTestBase {
	private UpdatePwdActivity fill(String old, String n, String again) {
		UpdatePwdActivity screen = Robolectric.buildActivity(UpdatePwdActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.oldpwd)).setText(old);
		((EditText) screen.findViewById(R.id.newpwd)).setText(n);
		((EditText) screen.findViewById(R.id.t_newpwd)).setText(again);
		screen.findViewById(R.id.updatePwdButton).performClick();
		return screen;
	}

	@Test
	public void newPasswordWorksForNextLogin() {
		String uid = server.createAccount("13800000002", "old123");
		saveAccount(uid, "old123");
		fill("old123", "new456", "new456");
		waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
		UserInfo saved = new UserInfo();
		saved.loadUserInfo(context);
		assertEquals("new456", saved.password_of_kc);
		// After the change, only the new password logs in.
		assertEquals(0, new HttpTools().Longin(uid, "new456", false).returncode);
		assertNotEquals(0, new HttpTools().Longin(uid, "old123", false).returncode);
	}

	@Test
	public void refusedChangeKeepsOldPasswordWorking() {
		String uid = server.createAccount("13800000016", "old123");
		saveAccount(uid, "old123");
		fill("wrong1", "new456", "new456");
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		UserInfo saved = new UserInfo();
		saved.loadUserInfo(context);
		// The password still saved locally must be one the server accepts.
		assertEquals(0, new HttpTools().Longin(uid, saved.password_of_kc, false).returncode);
	}

	@Test
	public void mismatchedNewPasswordsAreRefusedBeforeAnyRequest() {
		String uid = server.createAccount("13800000003", "old123");
		saveAccount(uid, "old123");
		fill("old123", "new456", "new789");
		// idle runs the click's main-thread work. The mismatch is caught with a toast, whose text
		// ends in a space, before any dialog or request, so the server still holds old123.
		idle();
		assertEquals("两次输入的密码不一致，请重新输入! ", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("old123", server.password(uid));
	}
}
