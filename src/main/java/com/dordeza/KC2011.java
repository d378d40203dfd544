/*
 * Builds the app's main screen as a five-tab activity, then fetches the server's system message on
 * a background task to refresh saved price, balance, order and notice data. onCreate builds the
 * tabs, registers two receivers, records the screen size in Resource and starts GetNoticeTask.
 * That task runs getbocast off the UI thread, and its results come back only by posting to
 * mHandler or by sending broadcasts. mHandler shows its dialogs on the main thread only while
 * mActivityStatu is "valid", and onDestroy sets it to "invalid", so late messages are dropped. The
 * order-list broadcast sent by getbocast reaches succeedGetOrderList, which turns the Resource
 * result strings into one summary dialog and then clears them.
 */
package com.dordeza;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeza.contacts.ContactsListActivity;
import com.dordeza.json.JSONArray;
import com.dordeza.json.JSONException;
import com.dordeza.json.JSONObject;
import com.dordeza.phone.PhoneCall;
import com.dordeza.phone.PhoneCallRecord;
import com.dordeza.recharge.RechargeMain;
import com.dordeza.service.ServiceSignIn;
import com.dordeza.settings.Resource;
import com.dordeza.tools.HttpTools;
import com.dordeza.tools.UserInfo;
import com.dordeza.ui.AcountManager;
import com.dordeza.util.CustomLog;
import com.dordeza.util.Log;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Properties;

import org.ilandroid.sky.util.Notice;
import org.ilandroid.sky.util.Util;

public class KC2011 extends TabActivity {

	private static String TAG = "KC2011";

	/**
	 * Public and static, assigned in onCreate, so it is null until this activity has been created
	 * once, and each new instance replaces it.
	 */
	public static TabHost mTabHost;

	public static TabWidget mTabWidget;

	private static final int REGISTER_USER = 8;
	public static final int MENU_ACCOUNT = 1;
	public static final int MENU_WAP = 2;
	public static final int MENU_SEVICE = 3;
	public static final int MENU_ABOUT = 4;
	public static final int MENU_QQSOFT = 5;
	public static final int MENU_QUIT = 6;
	public static final int MENU_QUERYMONEY = 7;
	public static final int MENU_SERVICEALL = 8;
	private static final int MENU_ABOUT_DISPLAY_CALLER_NUMBER = 222;

	/**
	 * Private what-codes for mHandler; they share one switch with AUTOREGISTER_TOAST (6),
	 * SHOW_NOTICE (7) and signtoast (8), so every code must keep a distinct value.
	 */
	private final int MSG_UPDATE = 0x00;
	private final int AUTOREGISTER_OK = 0x01;
	private final int AUTOREGISTER_FAIL = 0x02;
	private final int AUTOREGISTER_START = 0x03;
	private final int AUTOREGISTER_DISMISS = 0x04;

	public static final int AUTOREGISTER_TOAST = 0x06;
	public static final int SHOW_NOTICE = 0x07;

	public static final int signtoast = 0x08;

	/**
	 * Gate checked by each dialog-showing branch of mHandler: "valid" while the activity lives,
	 * and set to "invalid" at the start of onDestroy so that delayed messages, such as the
	 * 6-second signtoast, no longer open dialogs.
	 */
	String mActivityStatu = "valid";

	/**
	 * Text for mHandlerShowToast; when it is null or empty that handler shows nothing.
	 */
	private String msgString = null;

	/**
	 * Holds this from construction, and serves as the context for dialogs and intents built inside
	 * the anonymous handlers and receivers.
	 */
	Context mContext = this;

	// 在主线程中更新
	Handler mHandlerShowToast = new Handler() {
		// The message contents are ignored; whatever msgString holds when the message is handled
		// is what gets shown.
		public void handleMessage(Message msg) {
			if (msgString != null && !"".equals(msgString))
				Toast.makeText(mContext, msgString, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Created with the activity on the main thread, so messages posted from getbocast on the
	 * worker thread are handled here, where dialogs can be shown.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 在主线程显示系统公告
			case AUTOREGISTER_TOAST:

				// A destroyed activity has no window to show a dialog on, so the notice is
				// dropped.
				if (!"valid".equals(mActivityStatu))
					break;

				// context carries the notice bodies joined by newlines and id carries one id or
				// several joined by commas, both built in getbocast.
				String context = (String) msg.getData().get("context");
				final String id = (String) msg.getData().get("id");
				Log.i(TAG, "系统公告返回的ID=" + id);

				if (context != null) {
					if (null != mContext)
						new AlertDialog.Builder(mContext)
								.setTitle(

								getResources().getString(R.string.app_name)
										+ "系统公告")
								.setMessage(context)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {

												// Confirming the notice schedules the sign-in prompt
												// 6000 ms later; that branch checks mActivityStatu
												// again before showing anything.
												mHandler.sendEmptyMessageDelayed(
														KC2011.signtoast,
														6000);

												// 多条公告的ID以逗号分隔，逐条标记为已读
												if (id.indexOf(",") != -1) {
													// For example "12,15" marks 12 and then 15 as read
													// in the Notice provider, so checkMSGRead reports
													// both as read on the next fetch.
													String[] ids = id.split(",");
													for (int j = 0; j < ids.length; j++) {
														setMSGRead(ids[j]);
													}
												} else {
													setMSGRead(id);
												}
											}
										}).show();
				}
				break;

			// Sign-in prompt: OK opens ServiceSignIn and Cancel only closes the dialog.
			case signtoast:
				if ("valid".equals(mActivityStatu)) {
					new AlertDialog.Builder(mContext)
							.setTitle(getResources().getString(R.string.title_tip))
							.setMessage(

							getResources().getString(R.string.sign_toast))
							.setPositiveButton(getResources().getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface arg0, int arg1) {

											Intent accountSinginIntent = new Intent();
											accountSinginIntent.setClass(
													mContext,
													ServiceSignIn.class);
											startActivity(accountSinginIntent);
										}
									})
							.setNegativeButton(getResources().getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int arg1) {
											dialog.dismiss();
										}
									}).create().show();
				}

				break;
			case MSG_UPDATE:
				// 提示升级，确定后用浏览器打开升级地址
				if ("valid".equals(mActivityStatu)) {
					// The text is read from Resource.update_info when this runs, not when the
					// message was sent; getbocast stores update_info just after posting, and the
					// 500 ms delay lets that store happen first.
					new AlertDialog.Builder(mContext)
							.setTitle(getResources().getString(R.string.title_tip))
							.setMessage(Resource.update_info)
							.setPositiveButton(getResources().getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface arg0, int arg1) {
											startActivity(new Intent(Intent.ACTION_VIEW,
													Uri.parse(Resource.RupdateUrl)));
										}
									})
							.setNegativeButton(getResources().getString(R.string.cancel), null)
							.create().show();
				}
				break;
			case AUTOREGISTER_START:
				// Only logged; this code changes nothing on screen.
				CustomLog.i(TAG, "register start!");
				break;
			case AUTOREGISTER_FAIL:

				// When automatic registration fails, the user is sent to the manual KClogin screen
				// instead.
				CustomLog.i(TAG, "kc 2011 login");
				Intent intent = new Intent();
				intent.setClass(mContext, KClogin.class);
				startActivity(intent);

				break;
			}

		}

	};

	/**
	 * Set in onCreate before GetNoticeTask starts, because getbocast and setMSGRead both write to
	 * the Notice provider through it.
	 */
	ContentResolver mContentResolver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CustomLog.i(TAG, "Entering KC2011.onCreate(Bundle savedInstanceState)...");

		super.onCreate(savedInstanceState);

		// 设置窗口特集
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The no-title feature has to be requested before the content view is set, because Android
		// rejects window features once content exists.
		setContentView(R.layout.main1);

		// Listens for the registration-success broadcast for the whole life of the activity;
		// onDestroy unregisters it.
		IntentFilter iF = new IntentFilter();
		iF.addAction("com.dordeza.succeed_registers");

		registerReceiver(succeedRegisteredReceiver1, iF);

		IntentFilter INITCONTACTS = new IntentFilter();
		INITCONTACTS.addAction("com.dordeza.intent.action.INIT_CONTACTS");

		// Marks the main screen as entered; onDestroy resets it to false.
		Resource.bHaveEnter = true;

		mTabHost = getTabHost();
		// Tabs whose content is an Intent host embedded activities, so setup needs the local
		// activity manager before any tab is added.
		mTabHost.setup(getLocalActivityManager());

		mInflater = LayoutInflater.from(mContext);

		View temp_view;

		mInflater.inflate(R.layout.tab_indicator, null);
		// Each tab gets a freshly inflated tab_indicator view, because one view cannot serve as
		// the indicator of two tabs.
		temp_view = mInflater.inflate(R.layout.tab_indicator, null);
		setViewImgTitle(temp_view, R.drawable.tab_1,
				R.drawable.icon_press_light,
				getResources().getString(R.string.tabs_phone_s));
		TabHost.TabSpec spec1 = mTabHost.newTabSpec("tabs_phonecall");
		spec1.setIndicator(temp_view);
		Intent in_1 = new Intent(this, PhoneCall.class);
		spec1.setContent(in_1);

		temp_view = mInflater.inflate(R.layout.tab_indicator, null);
		setViewImgTitle(temp_view, R.drawable.tab_3,
				R.drawable.icon_press_light,
				getResources().getString(R.string.tabs_contacts));
		TabHost.TabSpec spec2 = mTabHost.newTabSpec("tabs_contacs");
		spec2.setIndicator(temp_view);
		Intent in_2 = new Intent(this, ContactsListActivity.class);
		spec2.setContent(in_2);

		temp_view = mInflater.inflate(R.layout.tab_indicator, null);
		setViewImgTitle(temp_view, R.drawable.tab_2,
				R.drawable.icon_press_light,
				getResources().getString(R.string.phonecall_record));
		TabHost.TabSpec spec3 = mTabHost.newTabSpec("tabs_phonecallRecord");
		spec3.setIndicator(temp_view);
		Intent in_3 = new Intent(this, PhoneCallRecord.class);
		spec3.setContent(in_3);

		temp_view = mInflater.inflate(R.layout.tab_indicator, null);
		setViewImgTitle(temp_view, R.drawable.tab_4,
				R.drawable.icon_press_light,
				getResources().getString(R.string.tabs_recharge_s));
		TabHost.TabSpec spec4 = mTabHost.newTabSpec("tabs_recharge");
		spec4.setIndicator(temp_view);
		Intent in_4 = new Intent(this, RechargeMain.class);
		spec4.setContent(in_4);

		temp_view = mInflater.inflate(R.layout.tab_indicator, null);
		setViewImgTitle(temp_view, R.drawable.more,
				R.drawable.icon_press_light,
				getResources().getString(R.string.tab_more));
		TabHost.TabSpec spec5 = mTabHost.newTabSpec("tab_more");
		spec5.setIndicator(temp_view);
		Intent in_5 = new Intent(this, AcountManager.class);
		spec5.setContent(in_5);

		// The order of addTab fixes the indices: 0 phone call, 1 contacts, 2 call record, 3
		// recharge, 4 more.
		mTabHost.addTab(spec1);
		mTabHost.addTab(spec2);
		mTabHost.addTab(spec3);
		mTabHost.addTab(spec4);
		mTabHost.addTab(spec5);

		// Tab 0 is the default; an "opentab" extra may override it below.
		mTabHost.setCurrentTab(0);

		mTabWidget = mTabHost.getTabWidget();

		int tabnum = mTabWidget.getTabCount();
		// Must come after the tabs are added, because the widget has no child views until then.
		for (int i = 0; i < tabnum; i++) {
			mTabWidget.getChildAt(i).setBackgroundResource(R.drawable.ic_btn_tab);
		}

		// A caller can open a given tab by passing its tag, for example "tabs_recharge". Extras
		// without "opentab" fall back to the phone tab, and an intent with no extras keeps tab 0.
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			String tag = bundle.getString("opentab");
			CustomLog.i(TAG, "opentab=" + tag);
			if (tag != null)
				mTabHost.setCurrentTabByTag(tag);
			else
				mTabHost.setCurrentTabByTag("tabs_phonecall");

		}

		configDensity();

		mContentResolver = getContentResolver();

		// getbocast waits at least 3 s before starting and retries the network for up to 30 s, so
		// it has to run on the task's worker thread.
		new GetNoticeTask().execute();

		SimpleDateFormat FORMATTER = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSSZ");

		// iF is reused for the order-result action, which getbocast broadcasts after matching
		// orders and succeedGetOrderList turns into a dialog.
		iF = new IntentFilter();
		iF.addAction(Resource.orderListReason_action);
		registerReceiver(succeedGetOrderList, iF);

		// This action, "succeed_register", differs from the "succeed_registers" action registered
		// above, so succeedRegisteredReceiver1 does not receive this broadcast.
		Intent i = new Intent();
		i.setAction("com.dordeza.succeed_register");
		i.putExtra("closeRegister", 0);
		sendBroadcast(i);

	}

	/**
	 * Created in onCreate before the first tab indicator is inflated.
	 */
	private LayoutInflater mInflater = null;

	/**
	 * Fills one tab_indicator view. The icon background becomes a state list that shows residlight
	 * while the tab is selected and resid otherwise. The selected entry is added first because
	 * StateListDrawable uses the first matching entry, and the empty state set matches every
	 * state.
	 */
	private void setViewImgTitle(View vt, int resid, int residlight,
			CharSequence title) {
		ImageView icon = (ImageView) vt.findViewById(R.id.icon);
		TextView txt = (TextView) vt.findViewById(R.id.title);

		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_selected },
				getResources().getDrawable(residlight));
		drawable.addState(new int[] {}, getResources().getDrawable(resid));

		icon.setBackgroundDrawable(drawable);
		txt.setText(title);

	}

	/**
	 * Another way to add the phone tab, using TabHost's built-in label-and-icon indicator instead
	 * of the custom tab_indicator view.
	 */
	private void setupPhoneCallTab() {
		mTabHost.addTab(mTabHost.newTabSpec("tabs_phonecall")
				.setIndicator(
						getResources().getText(R.string.tabs_phone_s),
						getResources().getDrawable(R.drawable.tab_1))

				.setContent(new Intent(this, PhoneCall.class)));

	}

	private void setupContactsTab() {
		mTabHost.addTab(mTabHost
				.newTabSpec("tabs_contacs")
				.setIndicator(
						getResources().getText(R.string.tabs_contacts),
						getResources().getDrawable(R.drawable.tab_2))

				.setContent(new Intent(this, ContactsListActivity.class)));

	}

	private void setupPhoneCallHistoryTab() {
		mTabHost.addTab(mTabHost
				.newTabSpec("tabs_phonecallRecord")
				.setIndicator(
						getResources().getText(R.string.phonecall_record),
						getResources().getDrawable(R.drawable.tab_3))

				.setContent(new Intent(this, PhoneCallRecord.class)));

	}

	private void setupRechargeTab() {
		mTabHost.addTab(mTabHost
				.newTabSpec("tabs_recharge")
				.setIndicator(
						getResources().getText(R.string.tabs_recharge_s),
						getResources().getDrawable(R.drawable.tab_4))

				.setContent(new Intent(this, RechargeMain.class)));
	}

	/**
	 * Its tag "tabs_account" differs from the "tab_more" tag used in onCreate, so an opentab extra
	 * must match whichever set of tabs was built.
	 */
	private void setupAccountTab() {
		mTabHost.addTab(mTabHost
				.newTabSpec("tabs_account")
				.setIndicator(getResources().getText(R.string.tab_more),
						getResources().getDrawable(R.drawable.more))

				.setContent(new Intent(this, AcountManager.class)));

	}

	/**
	 * Stores the display width and height in Resource, then derives screenDensity and the two text
	 * sizes from them.
	 */
	private void configDensity() {
		Display mDisplay = this.getWindowManager().getDefaultDisplay();

		Resource.nDisplayWidth = mDisplay.getWidth();
		Resource.nDisplayHeight = mDisplay.getHeight();

		String text = "屏幕尺寸，宽度：" + Resource.nDisplayWidth + "，高度： "
				+ Resource.nDisplayHeight;
		CustomLog.i(TAG, text);

		// The width is bucketed around 320: below it gives 0, exactly 320 gives 1 and above it
		// gives 2, so a 480-wide screen gives 2.
		if (Resource.nDisplayWidth < 320) {
			Resource.screenDensity = 0;
		} else if (Resource.nDisplayWidth > 320) {
			Resource.screenDensity = 2;
		} else {
			Resource.screenDensity = 1;
		}

		// The cast truncates, so a TEXT_SIZE_DEFAULT of 15 gives a small size of 13 (from 13.5)
		// and a large size of 16 (from 16.5).
		Resource.TEXT_SIZE_SMALL = (int) (Resource.TEXT_SIZE_DEFAULT * 0.9f);
		Resource.TEXT_SIZE_LARGE = (int) (Resource.TEXT_SIZE_DEFAULT * 1.1f);

	}

	/**
	 * The dialog is not cancelable, so the back key does not close it and only the confirm button
	 * does.
	 */
	void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder
				.setTitle(getString(R.string.skycall_notice))
				.setMessage(getString(R.string.skycall_notice_content))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}

						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onDestroy() {
		// Set before anything else, so that messages still queued on mHandler, such as a delayed
		// signtoast or MSG_UPDATE, are ignored from here on.
		mActivityStatu = "invalid";

		super.onDestroy();
		CustomLog.i(TAG, "KC2011.onDestroy()...");

		Resource.bHaveEnter = false;

		// Both receivers were registered in onCreate, and unregistering them here matches that
		// lifetime.
		unregisterReceiver(succeedRegisteredReceiver1);
		unregisterReceiver(succeedGetOrderList);

	}

	/**
	 * Stops the service bound to the "succeed_register" action, then shows Resource.loginmsg once,
	 * clearing it on OK so the same text does not appear again.
	 */
	BroadcastReceiver succeedRegisteredReceiver1 = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			Intent i = new Intent("com.dordeza.succeed_register");
			stopService(i);

			// Reads the activity's launch intent, not the received broadcast. Since getIntExtra
			// defaults to 1, the message shows when the extra is absent or equals 1, and any other
			// value, such as 0, returns early.
			if (getIntent().getIntExtra("closeRegister", 1) != 1) {
				return;

			}

			if (Resource.loginmsg.length() > 0) {
				new AlertDialog.Builder(KC2011.this).setTitle(getResources().getString(R.string.lb_alter)).setMessage(Resource.loginmsg)
						.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
								Resource.loginmsg = "";
							}
						}).create().show();
			}

		}
	};

	/**
	 * The menu is cleared each time before it shows and no items are added; the versionforqq value
	 * is only read and logged. A missing or unreadable config.properties is caught and printed.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();

		try {
			Properties config = new Properties();
			InputStream in = getAssets().open("config.properties");
			config.load(in);
			in.close();

			String Gversionforqq = config.getProperty("versionforqq", "no");
			CustomLog.d(TAG, "Gversionforqq: " + Gversionforqq);

		} catch (Exception e) {
			e.printStackTrace();

		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Always returns true, so every selected item counts as handled.
		super.onContextItemSelected(item);
		return true;
	}

	// 获取系统公告、资费、订单结果等信息
	public void getbocast() {

		// 先等待三秒再开始获取
		Long nowtim = System.currentTimeMillis();
		while ((System.currentTimeMillis() - nowtim) <= 3000) {

		}
		// Unless the default APN is cmwap, the loop also spins until iswapautofinished is set.
		// This only makes sense off the main thread, which GetNoticeTask provides.
		if (!Resource.defaultAPNIsCmwap) {
			while (!Resource.iswapautofinished) {
			}
		}

		CustomLog.i(TAG, "KC2011.getbocast()...");

		int _resutlt;
		JSONObject getMs;
		Object id;
		String msgID = null;

		String msgBody = null;

		try {

			// Loads the invite code, version and partner from assets/config.properties, using
			// "123456", "1.0.0" and "kc" when a key is absent; if reading fails, the earlier
			// Resource values stay.
			Properties config = new Properties();
			InputStream in = getAssets().open("config.properties");
			config.load(in);
			in.close();
			Resource.invite = config.getProperty("inviete", "123456");
			Resource.v = config.getProperty("versionCode", "1.0.0");
			Resource.uri_partner = config.getProperty("partner", "kc");

		} catch (Exception e) {

			e.printStackTrace();

		}

		String context_all = "";
		String msg_id_all = "";
		HttpTools mleon = new HttpTools();
		// The saved user info supplies id_of_kc for the request, and its order lists are matched
		// against the reply below.
		UserInfo mUserInfo = new UserInfo();
		mUserInfo.loadUserInfo(mContext);

		nowtim = System.currentTimeMillis();

		// 最多重试30秒
		getMs = mleon.GetSysMsg(mleon.isWifi(mContext), null,
				mUserInfo.id_of_kc);
		// A null reply is retried about once a second until a reply arrives or 30000 ms have
		// passed; if it is still null, nothing below runs.
		while (getMs == null
				&& (System.currentTimeMillis() - nowtim) <= 30000) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			getMs = mleon.GetSysMsg(mleon.isWifi(mContext), null,
					mUserInfo.id_of_kc);
		}

		CustomLog.i(TAG, "公告－－－－－＞" + getMs);

		if (getMs != null) {
			try {

				id = getMs.get("result");

				CustomLog.i(TAG, "getMs=" + getMs.toString());

				// Only result 0 is processed. Any other code, or a non-numeric result that makes
				// valueOf throw into the catch below, leaves all saved state unchanged.
				_resutlt = Integer.valueOf(id.toString());
				switch (_resutlt) {
				case 0:

					id = getMs.get("favourable_info");
					if (null != id) {
						CustomLog.i(TAG, "省钱法宝:" + id.toString());
						// The old saved info is removed before the new string is saved.
						Util.removeFavourableInfo(mContext);

						Util.saveFavourableInfo(mContext, id.toString());
					}

					id = getMs.get("pay_info");
					if (null != id) {
						Util.removePriceInfo(mContext);
						Util.savePriceInfo(mContext, id.toString());
					}

					// Sent after every result-0 reply, even when neither block came back.
					Intent intentupdate = new Intent("com.payinfoupdate");
					sendBroadcast(intentupdate);

					// balance_info has its own try, so a failure there does not skip the order and
					// notice handling below.
					try {
						id = getMs.get("balance_info");

						if (null != id) {

							Resource.balanceInfo = id.toString();
						}
					} catch (Exception e) {
						e.printStackTrace();

					}

					if (getMs.get("order_list") != null) {

						// The saved orders are three parallel '|'-joined lists, where index j of
						// orderID, orderCard and orderPwd describes one order, for example "A1|A2"
						// with cards "c1|c2". They are cleared here and rebuilt only from orders
						// that are still pending.
						String[] orderid = mUserInfo.orderID.split("\\|");
						String[] card = mUserInfo.orderCard.split("\\|");
						String[] pwd = mUserInfo.orderPwd.split("\\|");
						mUserInfo.orderID = "";
						mUserInfo.orderCard = "";
						mUserInfo.orderPwd = "";

						// All result strings are reset so that they describe this reply alone.
						Resource.return_UID_true_string = "";
						Resource.return_UID_false_string = "";
						Resource.return_UID_false = "";
						Resource.return_UID_true = "";
						Resource.return_PWD_false = "";
						Resource.return_PWD_true = "";
						Resource.legacyOrderId = "";
						Resource.legacyUid = "";
						Resource.legacyPwd = "";

						Log.i(TAG, "提交订单个数" + orderid.length + "保存的订单号"
								+ orderid);

						JSONArray mJSONArray = getMs.getJSONArray("order_list");
						// break leaves case 0 entirely, so when this list is null the syslist and
						// address fields are not read either.
						if (null == mJSONArray)
							break;
						Log.i(TAG, "返回订单个数" + mJSONArray.length());
						Object mObj;
						JSONObject mJSONObject2;

						int i = 0;
						int len = mJSONArray.length();

						// A null entry stops the walk early. Each reply entry is compared by
						// string equality with every saved order id.
						while (i < len) {
							mObj = mJSONArray.get(i);
							if (mObj == null) {
								break;
							}

							i++;
							mJSONObject2 = (JSONObject) mObj;

							for (int j = 0; j < orderid.length; j++) {
								Log.i(TAG,
										"mJSONObject2.get(orderid)"
												+ mJSONObject2.get("orderid"));
								if (mJSONObject2.get("orderid").equals(
										orderid[j])) {
									Log.i(TAG, "mJSONObject2.getIntres"
											+ mJSONObject2.getInt("res"));

									switch (mJSONObject2.getInt("res")) {
									// res 0 counts as success: the card and password go onto the
									// '|'-joined success lists, and one success line per card is
									// added to return_UID_true_string.
									case 0:

										if (Resource.return_UID_true.length() > 0) {
											Resource.return_UID_true += "|"
													+ card[j];
										} else {
											Resource.return_UID_true = card[j];

										}
										if (Resource.return_PWD_true.length() > 0) {

											Resource.return_PWD_true += "|"
													+ pwd[j];
										} else {
											Resource.return_PWD_true = pwd[j];
										}

										if (Resource.return_UID_true_string
												.length() > 0) {
											Resource.return_UID_true_string += "\n"
													+ "卡号为:"
													+ card[j]
													+ "充值密码:"
													+ pwd[j]
													+ "\n已经充值成功！";
										} else {
											Resource.return_UID_true_string = "卡号为:"
													+ card[j]
													+ "充值密码:"
													+ pwd[j]
													+ "\n已经充值成功！";
										}

										break;
									// res 1 keeps the order pending by writing it back into both
									// the legacy strings and mUserInfo. For example, pending A2
									// and A5 leave orderID as "A2|A5", so they are checked again
									// on the next fetch.
									case 1:
										if (Resource.legacyOrderId.length() > 0) {
											Resource.legacyOrderId += "|"
													+ orderid[j];
											mUserInfo.orderID = Resource.legacyOrderId;
										} else {
											Resource.legacyOrderId = orderid[j];
											mUserInfo.orderID = Resource.legacyOrderId;
										}

										if (Resource.legacyUid.length() > 0) {
											Resource.legacyUid += "|" + card[j];
											mUserInfo.orderCard = Resource.legacyUid;
										} else {
											Resource.legacyUid = card[j];
											mUserInfo.orderCard = Resource.legacyUid;
										}
										if (Resource.legacyPwd.length() > 0) {
											Resource.legacyPwd += "|" + pwd[j];
											mUserInfo.orderPwd = Resource.legacyPwd;
										} else {
											Resource.legacyPwd = pwd[j];
											mUserInfo.orderPwd = Resource.legacyPwd;
										}

										break;

									default:

										// Any other res counts as failure. return_UID_false and
										// return_PWD_false keep only the latest failed card, while
										// return_UID_false_string gains one line for each failure.
										Resource.return_UID_false = card[j];
										Resource.return_PWD_false = pwd[j];

										if (Resource.return_UID_false_string
												.length() > 0) {
											Resource.return_UID_false_string += "\n"
													+ "卡号为:"
													+ Resource.return_UID_false
													+ "\n"
													+ "充值密码:"
													+ Resource.return_PWD_false
													+ "\n" + "充值失败！";
										} else {
											Resource.return_UID_false_string = "\n"
													+ "卡号为:"
													+ Resource.return_UID_false
													+ "\n"
													+ "充值密码:"
													+ Resource.return_PWD_false
													+ "\n" + "充值失败！";
										}

										break;
									}

								}
							}

						}
						// Only res-1 orders are saved back; saved orders missing from the reply,
						// or answered with any other res, are dropped. The broadcast then triggers
						// the summary dialog.
						mUserInfo.saveOrderInfo(mContext);
						Intent intent = new Intent(Resource.orderListReason_action);
						sendBroadcast(intent);
					}
					id = getMs.get("syslist");
					if (id != null) {

						CustomLog.i(TAG, "syslist yes" + id.toString());

						JSONArray mJSONArray = getMs.getJSONArray("syslist");
						if (null == mJSONArray)
							break;
						Object mObj;
						JSONObject mJSONObject2;

						int i = 0;
						int len = mJSONArray.length();

						while (i < len) {

							// A null entry stops the scan, just as in the order list.
							mObj = mJSONArray.get(i);
							if (mObj == null) {

								break;
							}
							i++;
							mJSONObject2 = (JSONObject) mObj;
							id = mJSONObject2.get("title");
							if (id != null)
								id.toString();

							id = mJSONObject2.get("content");
							if (id != null)
								msgBody = id.toString();

							CustomLog.i(TAG, "msgBody=" + msgBody);

							id = mJSONObject2.get("id");
							if (id != null)
								msgID = id.toString();

							CustomLog.i(TAG, "msgID=" + msgID);

							// A notice qualifies when both its body and its id are set and
							// checkMSGRead does not find it marked "yes". msgBody and msgID are
							// assigned only when present, so an entry that lacks them keeps the
							// previous entry's values.
							if (msgBody != null && msgID != null
									&& !checkMSGRead(msgID)) {

								// needshownotice, which defaults to "yes", is read again for each
								// qualifying notice; "no" keeps the notice out of the dialog, but
								// it is still stored below.
								Properties config = new Properties();
								InputStream in = getAssets().open("config.properties");
								config.load(in);
								in.close();
								Resource.needshownotices = config.getProperty(
										"needshownotice", "yes");

								// Unread notices are collected, and once the whole list is read the
								// combined dialog is posted. Example: unread ids 4, 7 and 9 give id
								// "4,7,9".
								if (!"no".equals(Resource.needshownotices)) {
									// 累积未读公告，到最后一条时一并显示
									if (i < len) {
										if (context_all.length() > 0) {
											context_all += "\n" + msgBody;
										} else {
											context_all = msgBody;
										}

										if (msg_id_all.length() > 0) {
											msg_id_all += "," + msgID;
										} else {
											msg_id_all = msgID;
										}
									} else if (i == len) {
										if (context_all.length() > 0) {
											context_all += "\n" + msgBody;
										} else {
											context_all = msgBody;
										}

										if (msg_id_all.length() > 0) {
											msg_id_all += "," + msgID;
										} else {
											msg_id_all = msgID;
										}
									}
								}
								CustomLog
										.i(
												TAG,
												"=======msgBody != null && msgID != null&& !checkMSGRead(msgID)==========");
								Log.i(TAG, "**********");

								// After the loop this holds the id of the last unread notice in
								// the reply.
								Resource.msgBodyId = msgID;

								// Stored with messageuse "no"; setMSGRead changes it to "yes" when
								// the user confirms the dialog.
								ContentValues v = new ContentValues();
								v.put("messageid", msgID);
								v.put("messagebody", msgBody);
								v.put("messageuse", "no");
								mContentResolver.insert(Notice.CONTENT_URI, v);
							}

						}
						// When every notice was already read or suppressed, msg_id_all stays empty
						// and no dialog is posted.
						if (msg_id_all.length() > 0) {
							Message msg = new Message();
							msg.what = AUTOREGISTER_TOAST;
							Bundle bundle = new Bundle();
							bundle.putString("id", msg_id_all);
							bundle.putString("context", context_all);
							msg.setData(bundle);
							mHandler.sendMessageDelayed(msg, 500);
						}

					}
					// getnum_addr
					if (null != (id = getMs.get("getnum_addr"))) {
						Resource.GnumberAddress = id.toString();

					}
					if (null != (id = getMs.get("update_addr"))) {
						Resource.RupdateUrl = id.toString();

						// The update message is sent only for a URL longer than 5 characters, and
						// late enough for the dialog to find update_info, read just below.
						if (null != Resource.RupdateUrl
								&& Resource.RupdateUrl.length() > 5)
							mHandler.sendEmptyMessageDelayed(MSG_UPDATE, 500);
					}
					if (null != (id = getMs.get("service_phone"))) {
						// Stored for later use; nothing here shows it.
						Resource.RserviceNumber = id.toString();

					}

					if (null != (id = getMs.get("update_info"))) {
						Resource.update_info = id.toString();
					}

					break;

				default:

					break;
				}
			} catch (JSONException e) {

				e.printStackTrace();

			} catch (Exception e) {

				e.printStackTrace();

			}
		}
	}

	Intent m_Intent;
	PendingIntent m_PendingIntent;
	Notification m_Notification;
	NotificationManager m_NotificationManager;

	/**
	 * Runs getbocast on AsyncTask's worker thread. It returns nothing and has no onPostExecute, so
	 * results reach the UI only through mHandler and broadcasts.
	 */
	public class GetNoticeTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			getbocast();
			return null;
		}

	}

	/**
	 * Scans every row of the Notice provider and returns true at the first row whose messageid
	 * equals gID and whose messageuse is "yes". A row still marked "no", or no matching row, gives
	 * false, and each call reads the whole table.
	 */
	public boolean checkMSGRead(String gID) {
		boolean isread = false;

		Cursor c = managedQuery(Notice.CONTENT_URI, null, null, null, null);
		Log.i(TAG, "88888888888888 count:" + c.getCount());
		startManagingCursor(c);
		c.moveToFirst();

		while (!c.isAfterLast()) {
			String id = c.getString(c.getColumnIndexOrThrow("messageid"));

			c.getString(c.getColumnIndexOrThrow("messagebody"));

			String isMSGRead = c.getString(c.getColumnIndexOrThrow("messageuse"));

			if (gID.equals(id) && "yes".equals(isMSGRead)) {
				isread = true;
				return isread;
			}

			c.moveToNext();
		}
		c.close();

		return isread;
	}

	/**
	 * Updates the rows whose messageid equals id. The id goes in as a bound selection argument, so
	 * commas or quotes in it are not read as SQL.
	 */
	public void setMSGRead(String id) {
		ContentValues v = new ContentValues();
		v.put("messageuse", "yes");
		mContentResolver.update(Notice.CONTENT_URI, v, "messageid=?",
				new String[] { id });
	}

	/**
	 * Shows the outcome prepared by getbocast. If Resource.showOrderNum is 1, it first clears the
	 * saved orders and resets the flag. One of three dialogs follows, for mixed, success-only or
	 * failure-only results, and afterwards the result strings are cleared so the same outcome is
	 * not shown twice; with no results, nothing is shown.
	 */
	BroadcastReceiver succeedGetOrderList = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			UserInfo mUserinfo = new UserInfo();
			mUserinfo.loadUserInfo(mContext);
			Log.i(TAG, "Resource.showOrderNum="+Resource.showOrderNum);
			if(Resource.showOrderNum ==1){
			Resource.showOrderNum =0;
			mUserinfo.orderID = "";
			mUserinfo.orderCard = "";
			mUserinfo.orderPwd = "";
			mUserinfo.saveOrderInfo(mContext);
			}
			
			Log.i(TAG, Resource.return_UID_false.length()+"+"+Resource.return_UID_true.length());
			
			// Mixed result, for example one card succeeded and one failed: the success and failure
			// blocks are shown together in one dialog.
			if(Resource.return_UID_false.length()>0 && Resource.return_UID_true.length()>0){
				if(Resource.return_UID_true_string.length() != 0||Resource.return_UID_true.length()!=0){
					new AlertDialog.Builder(mContext)
					.setTitle(getResources().getString(R.string.title_tip))
					.setMessage("尊敬的用户,你刚提交的充值卡号为:"+Resource.return_UID_true_string+"\n"+Resource.return_UID_false_string)
					.setPositiveButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int arg1) {

									dialog.dismiss();
								}
							})
					.setNegativeButton(getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int arg1) {
									dialog.dismiss();
								}
							}).create().show();
					Resource.return_UID_true_string = "";
					Resource.return_UID_false_string = "";
					Resource.return_UID_false = "";
					Resource.return_UID_true = "";
					Resource.return_PWD_false = "";
					Resource.return_PWD_true = "";
				}
			}else if(Resource.return_UID_false.length() == 0 && Resource.return_UID_true.length()>0){
				// Success only: the dialog is built from the success lines alone.
				if(Resource.return_UID_true_string.length() != 0){
					new AlertDialog.Builder(mContext)
					.setTitle(getResources().getString(R.string.title_tip))
					.setMessage("尊敬的用户,你刚提交的充值"+Resource.return_UID_true_string)
					.setPositiveButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int arg1) {

									dialog.dismiss();
								}
							})
					.setNegativeButton(getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int arg1) {
									dialog.dismiss();
								}
							}).create().show();
					Resource.return_UID_true_string = "";
					Resource.return_UID_false_string = "";
					Resource.return_UID_false = "";
					Resource.return_UID_true = "";
					Resource.return_PWD_false = "";
					Resource.return_PWD_true = "";
				}
			}else if(Resource.return_UID_false.length() > 0 && Resource.return_UID_true.length() == 0){
				// Failure only: each failure line already starts with a newline, so the card
				// details begin on their own line after the greeting.
				if(Resource.return_UID_false_string.length() != 0){
					new AlertDialog.Builder(mContext)
					.setTitle(getResources().getString(R.string.title_tip))
					.setMessage("尊敬的用户,你刚提交的充值"+Resource.return_UID_false_string)
					.setPositiveButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int arg1) {

									dialog.dismiss();
								}
							})
					.setNegativeButton(getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int arg1) {
									dialog.dismiss();
								}
							}).create().show();
					Resource.return_UID_true_string = "";
					Resource.return_UID_false_string = "";
					Resource.return_UID_false = "";
					Resource.return_UID_true = "";
					Resource.return_PWD_false = "";
					Resource.return_PWD_true = "";
				}
			}
		}

	};

}
