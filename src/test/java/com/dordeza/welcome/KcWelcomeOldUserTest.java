/*
 * Checks that tapping the register button while an account is already saved shows a dialog instead
 * of starting a screen. KcWelcomeMainActivity with an empty Resource.loginmsg titles the dialog
 * 老用户. KcWelcomeNewMainActivity with a message set titles it 注册成功 and shows that message.
 */
package com.dordeza.welcome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.dordeza.KC2011;
import com.dordeza.R;
import com.dordeza.settings.Resource;
import com.dordeza.testing.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class KcWelcomeOldUserTest extends AppTestBase {
	private AlertDialog tapRegister(Class<? extends Activity> screen) {
		Activity welcome = Robolectric.buildActivity(screen).setup().get();
		welcome.findViewById(R.id.welcome_manual_register_btn).performClick();
		// The click must start no activity; the dialog is its only result.
		assertEquals(null, shadowOf(welcome).getNextStartedActivity());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void existingAccountIsToldSoAndSentToTheMainScreen() {
		saveAccount(server.createAccount("13600136000", "secret"), "secret");
		Resource.loginmsg = "";
		AlertDialog dialog = tapRegister(KcWelcomeMainActivity.class);
		assertEquals("老用户", shadowOf(dialog).getTitle().toString());
		assertEquals("您已经有账号了，可以直接使用。", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button's start is expected on the application context rather than on the
		// activity, so it is read from the context's shadow.
		assertEquals(KC2011.class.getName(),
				shadowOf(context).getNextStartedActivity().getComponent().getClassName());

		Resource.loginmsg = "送您10分钟通话";
		dialog = tapRegister(KcWelcomeNewMainActivity.class);
		assertEquals("注册成功", shadowOf(dialog).getTitle().toString());
		assertEquals("送您10分钟通话", shadowOf(dialog).getMessage().toString());
		Resource.loginmsg = "";
	}
}
