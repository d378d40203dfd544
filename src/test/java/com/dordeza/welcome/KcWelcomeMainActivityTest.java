/*
 * Checks the launcher's title and button labels, and that each of its two buttons starts the
 * expected welcome screen.
 */
package com.dordeza.welcome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.dordeza.R;
import com.dordeza.testing.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class KcWelcomeMainActivityTest extends AppTestBase {
	@Test
	public void launcherShowsTitleAndOpensRegisterAndLogin() {
		// setup() runs the activity through create, start and resume, so the layout is inflated
		// and the click listeners are bound before views are looked up.
		Activity welcome = Robolectric.buildActivity(KcWelcomeMainActivity.class).setup().get();
		assertEquals("绿豆省钱网络电话", ((TextView) welcome.findViewById(R.id.sys_title_txt)).getText().toString());
		Button register = (Button) welcome.findViewById(R.id.welcome_manual_register_btn);
		Button login = (Button) welcome.findViewById(R.id.welcome_manual_register_btn1);
		assertEquals("免费注册", register.getText().toString());
		assertEquals("登录", login.getText().toString());

		register.performClick();
		// getNextStartedActivity removes the intent it returns, so the second check sees only the
		// start made by the login click.
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(KcWelcomeRegisterActivity.class.getName(), next.getComponent().getClassName());
		login.performClick();
		next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(KcWelcomeNewLoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
