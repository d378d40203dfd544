/*
 * Covers registration by phone number. A registration starts a service with the succeed_register
 * action. The test builds SMSService from that intent and delivers the server's text to the device
 * SMS store. It then expects the account from that text to be saved, a 注册成功 dialog, the success
 * broadcast, the SMS observer removed and the service stopped. Other tests check that leaving
 * mid-wait shows no later dialog, that ServiceRegister shows the server's reply or refusal, and
 * that a short number is refused before any service starts.
 */
package com.dordeza.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.dordeza.R;
import com.dordeza.SMSService;
import com.dordeza.service.ServiceRegister;
import com.dordeza.settings.Resource;
import com.dordeza.standin.DeviceSms;
import com.dordeza.testing.AppTestBase;
import com.dordeza.tools.UserInfo;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class KcWelcomeRegisterActivityTest extends AppTestBase {
	private static final String PHONE = "13800138000";

	/**
	 * Waits until a service start is recorded, then removes and returns that intent, so each call
	 * sees only the service started by its own click.
	 */
	private Intent register(Activity screen, int field, int button, String phone) {
		((EditText) screen.findViewById(field)).setText(phone);
		screen.findViewById(button).performClick();
		waitFor(() -> shadowOf(context).peekNextStartedService() != null);
		return shadowOf(context).getNextStartedService();
	}

	@Test
	public void registeredNumberTakesTheAccountFromItsSms() {
		Resource.loginmsg = "";
		Activity screen = Robolectric.buildActivity(KcWelcomeRegisterActivity.class).setup().get();
		Intent service = register(screen, R.id.welcome_manual_number_etv, R.id.welcome_manual_register_btn, PHONE);
		assertEquals("com.dordeza.succeed_register", service.getAction());
		SMSService watcher = Robolectric.buildService(SMSService.class, service).create().get();

		// A one-slot array is used because the lambda cannot assign a local variable.
		List<String>[] sms = new List[1];
		// Retries until the server holds a text for the number.
		waitFor(() -> !(sms[0] = server.takeSms(PHONE)).isEmpty());
		// A text without an account in it arrives first and must not produce a saved account.
		DeviceSms.deliver(context, "10086", "您的验证码:123456");
		idle();
		assertTrue(!new UserInfo().hasAccount(context));
		DeviceSms.deliver(context, "10086", sms[0].get(0));
		// The wait ends when the latest dialog is no longer the progress dialog, that is, when the
		// result dialog has replaced it.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

		UserInfo user = new UserInfo();
		user.loadUserInfo(context);
		assertEquals(server.password(user.id_of_kc), user.password_of_kc);
		assertTrue(sms[0].get(0).contains("账号:" + user.id_of_kc));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("注册成功", shadowOf(dialog).getTitle().toString());
		assertEquals(Resource.loginmsg, shadowOf(dialog).getMessage().toString());
		assertTrue(shadowOf(context).getBroadcastIntents().stream()
				.anyMatch(i -> Resource.success_register_action.equals(i.getAction())));
		assertTrue(shadowOf(context.getContentResolver()).getContentObservers(Uri.parse("content://sms")).isEmpty());
		assertTrue(shadowOf(watcher).isStoppedBySelf());

		// a second registration (More tab, 注册) starts the stopped service again and takes its own account
		screen = Robolectric.buildActivity(ServiceRegister.class).setup().get();
		service = register(screen, R.id.e_acount, R.id.e_login, "18611112222");
		Robolectric.buildService(SMSService.class, service).create();
		waitFor(() -> !(sms[0] = server.takeSms("18611112222")).isEmpty());
		DeviceSms.deliver(context, "10086", sms[0].get(0));
		waitFor(() -> {
			user.loadUserInfo(context);
			// The trailing ， keeps a shorter id from matching as a prefix: the id 10000 would
			// otherwise match a text with 账号:100001.
			return sms[0].get(0).contains("账号:" + user.id_of_kc + "，");
		});
		assertEquals(server.password(user.id_of_kc), user.password_of_kc);
	}

	@Test
	public void leavingWhileWaitingForTheAccountShowsNoLaterDialog() throws Exception {
		Activity screen = Robolectric.buildActivity(KcWelcomeRegisterActivity.class).setup().get();
		register(screen, R.id.welcome_manual_number_etv, R.id.welcome_manual_register_btn, PHONE);
		idle();
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(progress instanceof ProgressDialog);
		// The back image is tapped while the progress dialog is up. An account saved after that
		// must not lead to a new dialog, even after two seconds.
		screen.findViewById(R.id.sys_title_returnImageView).performClick();
		saveAccount(server.createAccount("13900139000", "123456"), "123456");
		Thread.sleep(2000);
		idle();
		assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void serviceRegisterShowsTheServersReplyAndShortNumbersAreRefused() {
		Activity screen = Robolectric.buildActivity(ServiceRegister.class).setup().get();
		Intent service = register(screen, R.id.e_acount, R.id.e_login, PHONE);
		assertEquals("com.dordeza.succeed_register", service.getAction());
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		String reply = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(reply, reply.contains("短信"));

		ShadowAlertDialog.reset();
		screen = Robolectric.buildActivity(KcWelcomeNewRegisterActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.welcome_manual_number_etv)).setText("1380013");
		screen.findViewById(R.id.welcome_manual_register_btn).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("请输入新手机号", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, shadowOf(context).getNextStartedService());
	}

	@Test
	public void serviceRegisterShowsTheServersReasonForARefusedNumber() {
		Activity screen = Robolectric.buildActivity(ServiceRegister.class).setup().get();
		// Even this number starts the service, since register waits for one; the refusal comes
		// afterwards from the server's reply.
		register(screen, R.id.e_acount, R.id.e_login, "12345");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("手机号码格式不正确", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
