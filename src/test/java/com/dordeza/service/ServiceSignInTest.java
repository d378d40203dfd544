package com.dordeza.service;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.dordeza.R;
import com.dordeza.testing.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * signIn opens a fresh screen, taps sign-in and waits for the notice to change. It reports ok:
 * when the button row is hidden and no: otherwise, so a second sign-in on the same day must come
 * back refused.
 */
public class ServiceSignInTest extends AppTestBase {
	private String signIn() {
		ServiceSignIn screen = Robolectric.buildActivity(ServiceSignIn.class).setup().get();
		final TextView notice = (TextView) screen.findViewById(R.id.SigninNoticeView);
		final String before = notice.getText().toString();
		screen.findViewById(R.id.SignInButton).performClick();
		waitFor(() -> !before.equals(notice.getText().toString()));
		return (screen.findViewById(R.id.SignInButton_layout).getVisibility() == View.GONE ? "ok:" : "no:")
				+ notice.getText();
	}

	@Test
	public void signsInOnceADay() {
		String uid = server.createAccount("13800000006", "pw1234");
		saveAccount(uid, "pw1234");
		assertEquals("ok:签到成功，获赠1元话费\n已累计签到1次", signIn());
		assertEquals("no:您今天已经签到过了，明天再来吧", signIn());
	}
}
