/*
 * Walks KcWelcomeNewLoginActivity through an empty account, a wrong password and a right one. It
 * checks the toast each time, that only the successful login saves the account, and that this
 * login then opens KC2011.
 */
package com.dordeza.welcome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.dordeza.KC2011;
import com.dordeza.R;
import com.dordeza.settings.Resource;
import com.dordeza.testing.AppTestBase;
import com.dordeza.tools.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class KcWelcomeNewLoginActivityTest extends AppTestBase {
	private void login(Activity screen, String account, String pwd) {
		((EditText) screen.findViewById(R.id.welcome_logon)).setText(account);
		((EditText) screen.findViewById(R.id.welcome_logon_pwd)).setText(pwd);
		// Clearing toasts first means the wait ends on this click's toast, not on one left from
		// the previous attempt.
		ShadowToast.reset();
		screen.findViewById(R.id.welcome_manual_login_btn).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void loginToastsEachOutcomeAndSavesTheAccount() {
		// return_season is a static field, so it is set here to keep a value left by another test
		// out of this one.
		Resource.return_season = "";
		String uid = server.createAccount("13900139000", "secret");
		Activity screen = Robolectric.buildActivity(KcWelcomeNewLoginActivity.class).setup().get();

		login(screen, "", "secret");
		assertEquals("请输入帐号", ShadowToast.getTextOfLatestToast());

		login(screen, uid, "wrong");
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(false, new UserInfo().hasAccount(context));

		login(screen, uid, "secret");
		assertEquals("保存成功！您现在就可以拨打电话啦!", ShadowToast.getTextOfLatestToast());
		UserInfo user = new UserInfo();
		user.loadUserInfo(context);
		assertEquals(uid, user.id_of_kc);
		assertEquals(KC2011.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
