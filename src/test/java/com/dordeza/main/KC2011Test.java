/*
 * Tests the tabbed main activity. They cover which tab opens and what the background fetch after
 * start-up does: it stores the price and offer texts, shows unread notices once, and reports
 * charged recharge orders. Before each test, AsyncTask work is routed to a single-thread executor.
 * joinWorker can then shut it down, wait for every queued task and run the posted results on the
 * main looper. Tests call joinWorker mid-test to observe those results, and the After hook calls
 * it again on a worker that is already stopped.
 */
package com.dordeza.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.dordeza.KC2011;
import com.dordeza.R;
import com.dordeza.phone.PhoneCall;
import com.dordeza.recharge.RechargeMain;
import com.dordeza.service.ServiceSignIn;
import com.dordeza.settings.Resource;
import com.dordeza.testing.AppTestBase;
import com.dordeza.tools.HttpTools;
import com.dordeza.tools.UserInfo;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.ilandroid.sky.util.Notice;
import org.ilandroid.sky.util.Util;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class KC2011Test extends AppTestBase {

	/**
	 * A single thread keeps the start-up tasks in the order they were queued and lets joinWorker
	 * wait for all of them.
	 */
	private ExecutorService worker;

	@Before
	public void useJoinableWorker() {
		Resource.defaultAPNIsCmwap = true;
		Resource.iswapautofinished = true;
		worker = Executors.newSingleThreadExecutor();
		// From here on, AsyncTask background work runs on worker, so the test can join it instead
		// of guessing how long it takes.
		ShadowPausedAsyncTask.overrideExecutor(worker);
	}

	@After
	public void joinWorker() throws Exception {
		worker.shutdown();
		assertTrue(worker.awaitTermination(60, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private KC2011 start(Intent intent) {
		return Robolectric.buildActivity(KC2011.class, intent).setup().get();
	}

	@Test
	public void opensOnDialPadOrOnTheOpentabTab() {
		KC2011 main = start(new Intent(context, KC2011.class));
		// With no "opentab" extra, the activity opens on the dial pad tab.
		assertEquals("tabs_phonecall", main.getTabHost().getCurrentTabTag());
		assertTrue(main.getCurrentActivity() instanceof PhoneCall);
		// The fourth tab (index 3) carries the recharge label.
		TextView title = (TextView) main.getTabWidget().getChildTabViewAt(3).findViewById(R.id.title);
		assertEquals("充值", title.getText().toString());

		// The "opentab" extra picks the starting tab by its tag.
		KC2011 recharge = start(new Intent(context, KC2011.class).putExtra("opentab", "tabs_recharge"));
		assertEquals("tabs_recharge", recharge.getTabHost().getCurrentTabTag());
		assertTrue(recharge.getCurrentActivity() instanceof RechargeMain);
	}

	@Test
	public void sysmsgReplyStoresPriceAndShowsUnreadNoticesOnce() throws Exception {
		// The account is created on the test server and saved locally, so the start-up fetch runs
		// signed in.
		String uid = server.createAccount("13800138000", "pw1234");
		saveAccount(uid, server.password(uid));
		// The assertions below show that the first text is stored as the offer info and the second
		// as the price info.
		server.setTexts("晚上打电话更省钱", "资费：0.10元/分钟");
		server.addNotice("1", "维护", "今晚系统维护");
		server.addNotice("2", "恢复", "明早恢复服务");

		KC2011 main = start(new Intent(context, KC2011.class));
		// Waits for the fetch and runs its main-thread results before anything is checked.
		joinWorker();
		assertEquals("资费：0.10元/分钟", Util.getPriceInfo(context));
		assertEquals("晚上打电话更省钱", Util.getFavourableInfo(context));
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		// Both unread notices are shown in one dialog, joined by a newline in the order they were
		// added.
		assertEquals("今晚系统维护\n明早恢复服务", shadowOf(notice).getMessage().toString());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// confirming marks both notices read and leads to the sign-in prompt 6 s later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// Both notice rows must now be flagged messageuse='yes' in the local Notice provider.
		Cursor read = context.getContentResolver().query(Notice.CONTENT_URI, null, "messageuse='yes'", null, null);
		assertEquals(2, read.getCount());
		read.close();
		AlertDialog sign = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.sign_toast), shadowOf(sign).getMessage().toString());
		sign.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(ServiceSignIn.class.getName(),
				shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());

		// a new fetch finds both notices read and shows nothing
		useJoinableWorker();
		start(new Intent(context, KC2011.class));
		joinWorker();
		// The same dialog object is still the latest, so the second fetch opened no notice dialog.
		assertSame(sign, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void unreadNoticeIsShownWhenTheLastNoticeIsAlreadyRead() throws Exception {
		String uid = server.createAccount("13800138002", "pw1234");
		saveAccount(uid, server.password(uid));
		server.addNotice("1", "维护", "今晚系统维护");
		server.addNotice("2", "恢复", "明早恢复服务");
		// Marks only the newest notice as read. The test then shows that the older notice is still
		// offered, so a read newest notice does not hide earlier unread ones.
		ContentValues read = new ContentValues();
		read.put("messageid", "2");
		read.put("messagebody", "明早恢复服务");
		read.put("messageuse", "yes");
		context.getContentResolver().insert(Notice.CONTENT_URI, read);

		start(new Intent(context, KC2011.class));
		joinWorker();
		assertEquals("今晚系统维护", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void chargedOrdersInTheReplyAreReportedEachWithItsOwnCard() throws Exception {
		String uid = server.createAccount("13800138001", "pw1234");
		saveAccount(uid, server.password(uid));
		server.setBillingAccepts(true);
		Resource.showOrderNum = 0;
		UserInfo order = new UserInfo();
		// Two recharges are placed on the test server, which accepts billing. Their order ids are
		// joined with "|", and the card and password lists keep the same order, so the i-th part
		// of each list belongs to the same order.
		order.orderID = new HttpTools().Recharege(uid, 29, 0, "100", "1111222233334444", "5555", true).getString("orderid")
				+ "|" + new HttpTools().Recharege(uid, 29, 0, "100", "6666777788889999", "0000", true).getString("orderid");
		order.orderCard = "1111222233334444|6666777788889999";
		order.orderPwd = "5555|0000";
		order.saveOrderInfo(context);

		start(new Intent(context, KC2011.class));
		joinWorker();
		// The report pairs each card with its own password, one line per order.
		assertEquals("尊敬的用户,你刚提交的充值卡号为:1111222233334444充值密码:5555\n已经充值成功！"
				+ "\n卡号为:6666777788889999充值密码:0000\n已经充值成功！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
