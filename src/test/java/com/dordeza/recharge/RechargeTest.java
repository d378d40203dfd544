/*
 * Exercises the recharge screens against the test server through Robolectric. RechargeMain's rows
 * start RechargeAll with a money type for each carrier. The RechargeAll card form is filled and
 * submitted through charge, which returns the message of the first result alert. The static order
 * fields in Resource (order_list, uid_list, uid_pwd and the return_UID results) are process-wide
 * state that the app writes after a charge and that tracing clears, so clearOrders resets them
 * before every test. Tracing runs on sleeping threads, which wakeTracers finds by their stack and
 * interrupts so the tests need not wait for the delay.
 */
package com.dordeza.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dordeza.KClogin;
import com.dordeza.R;
import com.dordeza.settings.Resource;
import com.dordeza.testing.AppTestBase;
import com.dordeza.tools.HttpTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.ilandroid.sky.util.Util;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RechargeTest extends AppTestBase {
	@Before
	public void clearOrders() {
		// Chained assignment gives every field the same empty string, so an order left over from
		// an earlier test can't be traced or asserted here.
		Resource.order_list = Resource.uid_list = Resource.uid_pwd = "";
		Resource.return_UID_true = Resource.return_UID_true_string = "";
		Resource.return_UID_false = Resource.return_UID_false_string = "";
	}

	/**
	 * setup() takes the activity through create, start and resume, so checks made on opening, such
	 * as the login redirect, have already run when this returns.
	 */
	private RechargeAll open(Intent intent) {
		return Robolectric.buildActivity(RechargeAll.class, intent).setup().get();
	}

	/**
	 * Fills both fields, taps charge, then runs the main looper until a non-progress alert is
	 * showing. A ProgressDialog is itself an AlertDialog, so without the instanceof check the
	 * spinner shown during the request would be returned. Refusals raised before any request also
	 * come back through the alert message.
	 */
	private String charge(RechargeAll screen, String card, String pwd) {
		((EditText) screen.findViewById(R.id.InputSerialField)).setText(card);
		((EditText) screen.findViewById(R.id.InputPwdField)).setText(pwd);
		screen.findViewById(R.id.DoChargeButton).performClick();
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && !(d instanceof ProgressDialog) && d.isShowing();
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void rowsOpenCardCasesAndAlipayGetsTheUnpaidReason() {
		RechargeMain main = Robolectric.buildActivity(RechargeMain.class).setup().get();
		// Rows and money types pair by index: the mobile row must send 29, unicom 36 and telecom
		// 203.
		int[] rows = {R.id.charge_mobile, R.id.charge_unicom, R.id.charge_tele};
		int[] types = {29, 36, 203};
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(RechargeAll.class.getName(), next.getComponent().getClassName());
			// getIntExtra returns 0 when the extra is missing, so a row that leaves it out fails
			// here.
			assertEquals(types[i], next.getIntExtra("mmMoneyType", 0));
		}
		main.findViewById(R.id.charge_alipay).performClick();
		Intent alipay = shadowOf(main).getNextStartedActivity();
		assertEquals(RechargeAll.class.getName(), alipay.getComponent().getClassName());

		// The alipay screen needs a saved account; otherwise it redirects to login instead of
		// taking the charge.
		String uid = server.createAccount("13900000001", "654321");
		saveAccount(uid, "654321");
		RechargeAll screen = open(alipay);
		assertEquals("支付宝充值", ((TextView) screen.findViewById(R.id.sys_title_txt)).getText().toString());
		// Billing acceptance is not switched on here, so the charge is refused with the unpaid
		// reason and no order id is kept.
		assertEquals("充值未成功：充值卡未能支付，请核对卡号和密码", charge(screen, "123456789012", "123456789012"));
		assertEquals("", Resource.order_list);
	}

	@Test
	public void priceLineShowsTheOfferWhenPayInfoArrives() {
		// Removing the saved price first makes the line start hidden, whatever an earlier test
		// stored.
		Util.removePriceInfo(context);
		RechargeMain main = Robolectric.buildActivity(RechargeMain.class).setup().get();
		TextView price = (TextView) main.findViewById(R.id.ChargeInfoText);
		assertEquals(View.GONE, price.getVisibility());
		Util.savePriceInfo(context, "充100送50");
		// This broadcast makes RechargeMain re-read the saved price; idle delivers it on the main
		// looper before the checks.
		context.sendBroadcast(new Intent("com.payinfoupdate"));
		idle();
		assertEquals("充100送50", price.getText().toString());
		assertEquals(View.VISIBLE, price.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.Chargefavourate).getVisibility());
	}

	@Test
	public void acceptedCardChargeKeepsTheOrderAndTracingReportsItCharged() throws Exception {
		String uid = server.createAccount("13900000002", "654321");
		saveAccount(uid, "654321");
		server.setBillingAccepts(true);
		RechargeAll screen = open(new Intent(context, RechargeAll.class).putExtra("mmMoneyType", 36));
		EditText card = (EditText) screen.findViewById(R.id.InputSerialField);
		// Appending one character at a time fires the field's watcher on each keystroke. The 15
		// digits come out grouped by four as 1234 5678 9012 345, and the counter reads 15 of 15.
		for (char c : "123456789012345".toCharArray()) {
			card.append(String.valueOf(c));
		}
		assertEquals("1234 5678 9012 345", card.getText().toString());
		assertEquals("(15/15)", ((TextView) screen.findViewById(R.id.cardNum)).getText().toString());

		// The grouped text is submitted as shown. uid_list then holds the bare 15 digits, which
		// proves the spaces are stripped.
		String shown = charge(screen, card.getText().toString(), "1234567890123456789");
		assertTrue(shown, shown.startsWith("请求成功"));
		assertEquals("123456789012345", Resource.uid_list);
		assertFalse(Resource.order_list.isEmpty());
		// The order id is also written into the shared preferences under Resource.ORDERID.
		assertEquals(Resource.order_list, context.getSharedPreferences(Resource.PREFS_NAME, 0).getString(Resource.ORDERID, ""));

		// Waking the one tracing worker makes it query the order now. Afterwards the card appears
		// in the success text, order_list is emptied and an orderListReason_action broadcast has
		// been sent.
		wakeTracers(1);
		assertTrue(Resource.return_UID_true_string, Resource.return_UID_true_string.contains("123456789012345"));
		assertTrue(Resource.return_UID_true_string.contains("已经充值成功"));
		assertEquals("", Resource.order_list);
		boolean reported = false;
		for (Intent i : shadowOf(context).getBroadcastIntents()) {
			// |= keeps reported true once any sent broadcast has the action.
			reported |= Resource.orderListReason_action.equals(i.getAction());
		}
		assertTrue(reported);
	}

	/** The app traces each order a minute later; wakes those sleeping workers now and waits for them. */
	private void wakeTracers(int count) throws InterruptedException {
		List<Thread> tracers = new ArrayList<Thread>();
		// Polls for up to 10 s until count sleeping workers are seen. The list is rebuilt on each
		// pass from a fresh snapshot, so a thread is never counted twice. On timeout, the threads
		// found so far are used.
		for (long end = System.currentTimeMillis() + 10000; tracers.size() < count && System.currentTimeMillis() < end;) {
			tracers.clear();
			for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
				String stack = Arrays.toString(t.getValue());
				// A thread counts when its stack is inside Thread.sleep and passes through
				// RechargeAll, which leaves out unrelated sleeping threads.
				if (stack.contains("Thread.sleep") && stack.contains(RechargeAll.class.getName())) {
					tracers.add(t.getKey());
				}
			}
		}
		for (Thread tracer : tracers) {
			// The interrupt ends the sleep early, and join waits up to 10 s for the worker to
			// finish reporting, so the asserts see its results.
			tracer.interrupt();
			tracer.join(10000);
		}
	}

	@Test
	public void yearlyPackagePaidInPartsCompletesOnALaterVisit() throws Exception {
		// recharge_money2 is static and carries the amount still owed from one visit to the next,
		// so it is zeroed first.
		Resource.recharge_money2 = 0;
		saveAccount(server.createAccount("13900000007", "654321"), "654321");
		server.setBillingAccepts(true);
		String[] shown = new String[2];
		for (int visit = 0; visit < 2; visit++) {
			// Each visit opens a fresh screen with the same package, card and password.
			RechargeAll screen = open(new Intent(context, RechargeAll.class).putExtra("mmMoneyType", 36));
			((Spinner) screen.findViewById(R.id.spinner_package)).setSelection(4); // 充200元送475元包年, with a 100 yuan card
			idle();
			shown[visit] = charge(screen, "123456789012345", "1234567890123456789");
			// Dismissing this alert makes the next visit's wait match only its own alert, because
			// charge requires a showing dialog.
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		wakeTracers(2);
		// The package costs 200 and the card pays 100, so the first visit leaves 100 owed; the
		// second 100 completes it and recharge_money2 goes back to 0.
		assertEquals("充值请求提交成功,还差100元完成套餐", shown[0]);
		assertTrue(shown[1], shown[1].startsWith("请求成功"));
		assertEquals(0, Resource.recharge_money2);
	}

	@Test
	public void withoutAccountGoesToLoginAndEmptyCardIsRefusedBeforeAnyRequest() {
		// No account is saved, so opening shows the login toast and starts KClogin, yet the form
		// below can still be submitted.
		RechargeAll screen = open(new Intent(context, RechargeAll.class).putExtra("mmMoneyType", 203));
		assertEquals("充值请先登录!", ShadowToast.getTextOfLatestToast());
		assertEquals(KClogin.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// An empty card number is refused locally: no ProgressDialog was ever shown and no order
		// was stored.
		assertEquals("请输入充值卡号", charge(screen, "", "123456"));
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof ProgressDialog);
		}
		assertEquals("", Resource.order_list);
	}

	@Test
	public void tracingTwoChargedCardsReportsEachWithItsOwnCard() throws Exception {
		String uid = server.createAccount("13900000005", "654321");
		saveAccount(uid, "654321");
		server.setBillingAccepts(true);
		HttpTools http = new HttpTools();
		// Two orders are created directly through HttpTools and joined with | in the same order as
		// their cards and passwords, because tracing pairs the three lists by position.
		Resource.order_list = http.Recharege(uid, 36, 0, "100", "111111111111111", "p1", true).getString("orderid")
				+ "|" + http.Recharege(uid, 36, 0, "100", "222222222222222", "p2", true).getString("orderid");
		Resource.uid_list = "111111111111111|222222222222222";
		Resource.uid_pwd = "p1|p2";
		// Traces synchronously on the test thread. The result names each card with its own
		// password in order, so any mix-up in the pairing shows as a text mismatch.
		HttpTools.getOrderResult(context);
		assertEquals("卡号为:111111111111111充值密码:p1\n已经充值成功！\n卡号为:222222222222222充值密码:p2\n已经充值成功！",
				Resource.return_UID_true_string);
	}

	@Test
	public void wrongLengthUnicomCardIsRefusedBeforeAnyRequest() {
		saveAccount(server.createAccount("13900000006", "654321"), "654321");
		server.setBillingAccepts(true);
		RechargeAll screen = open(new Intent(context, RechargeAll.class).putExtra("mmMoneyType", 36));
		// A 12-digit card with money type 36 is refused for its length before any request, whereas
		// 15 digits were accepted above.
		assertEquals("充值卡序列号位数不对，请输入正确的充值卡序列号！", charge(screen, "123456789012", "1234567890123456789"));
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof ProgressDialog);
		}
		assertEquals("", Resource.uid_list);
	}

	@Test
	public void rechargeHelpShowsTheTextAndCloses() {
		// The help screen shows the recharge_cause text, and its button finishes the activity.
		RechargePackageInfo help = Robolectric.buildActivity(RechargePackageInfo.class).setup().get();
		assertEquals(help.getString(R.string.recharge_cause), ((TextView) help.findViewById(R.id.tips)).getText().toString());
		Button ok = (Button) help.findViewById(R.id.e_register);
		assertEquals("我知道了", ok.getText().toString());
		ok.performClick();
		assertTrue(help.isFinishing());
	}
}
