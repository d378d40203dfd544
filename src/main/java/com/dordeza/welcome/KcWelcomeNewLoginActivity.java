/*
 * Account login screen: it pre-fills the account and password from the "userid" and "pwd" intent
 * extras, checks that both are non-empty on tap, and runs the login request on a background thread
 * behind a spinner dialog. The thread writes its outcome text into the shared msgString field and
 * posts one Message to mHandler. The handler then dismisses the dialog and toasts that text on the
 * thread that built the activity. On success it saves the returned user info with the SIM IMSI,
 * opens KC2011 and finishes, and on failure it stays here. Analytics events are sent through
 * MobclickAgent throughout.
 */
package com.dordeza.welcome;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeza.KC2011;
import com.dordeza.R;
import com.dordeza.service.ServiceGetPwd;
import com.dordeza.settings.Resource;
import com.dordeza.tools.HttpTools;
import com.dordeza.tools.UserInfo;
import com.dordeza.ui.CustomToast;
import com.dordeza.util.Log;
import com.umeng.analytics.MobclickAgent;

/*
 * 帐号登录界面
 * 
 */
public class KcWelcomeNewLoginActivity extends Activity {
	private static final String TAG = "KcWelcomeRegisterActivity";
	Context mcontxt;
	TextView mCurrentTabView;
	ProgressDialog mProgress;
	CustomToast mToast;
	String userid;
	String pwd;
	/**
	 * Message codes read by mHandler: failure or validation error shows a toast only; MSG_SHOWOK
	 * also leaves for KC2011.
	 */
	private final int MSG_SHOW_DIALOG = 0;
	private final int MSG_SHOWOK = 1;
	/**
	 * Set before each message is sent, from the click listener or the login thread, and read in
	 * handleMessage; it carries the toast text from sender to handler.
	 */
	private String msgString = null;
	boolean result = true;
	private EditText mEditText_account, mEditText_pwd;
	TextView sys_left_title_TextView;
	ImageView sys_title_returnImageView, sys_title_vertical_leftLine;
	private Button mLoginButton;
	private TextView goGetPwdTextView;

	public KcWelcomeNewLoginActivity() {
		mcontxt = this;

	}

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the activity, and login results posted from the worker thread are handled there.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_SHOW_DIALOG:
				// The validation branches send MSG_SHOW_DIALOG before any dialog exists, so
				// mProgress can still be null here.
				if (mProgress != null)
					mProgress.dismiss();

				mToast.show(msgString, Toast.LENGTH_SHORT);
				break;
			case MSG_SHOWOK:
				if (mProgress != null)
					mProgress.dismiss();

				mToast.show(msgString, Toast.LENGTH_SHORT);
				// CLEAR_TOP brings an existing KC2011 instance forward and removes activities
				// above it, then this screen finishes.
				Intent intent = new Intent(KcWelcomeNewLoginActivity.this, KC2011.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				KcWelcomeNewLoginActivity.this.startActivity(intent);
				finish();
				ActivityManager activityMgr = (ActivityManager) KcWelcomeNewLoginActivity.this.getSystemService(ACTIVITY_SERVICE);
				// Runs after startActivity and finish, as the last step on successful login.
				activityMgr.restartPackage(KcWelcomeNewLoginActivity.this.getPackageName());
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "ServiceRegister.onCreate(Bundle savedInstanceState)...");
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kc_welcome_manual_login);

		mToast = new CustomToast(this);
		mCurrentTabView = (TextView) findViewById(R.id.sys_title_txt);
		mCurrentTabView.setText("登录");
		//
		Intent intent = getIntent();
		userid = intent.getStringExtra("userid");
		pwd = intent.getStringExtra("pwd");
		//
		sys_title_returnImageView = (ImageView) findViewById(R.id.sys_title_returnImageView);
		sys_title_returnImageView.setVisibility(View.VISIBLE);
		sys_title_returnImageView.setOnClickListener(mReturnUpActivity);
		//
		sys_title_vertical_leftLine = (ImageView) findViewById(R.id.sys_title_vertical_leftLine);
		sys_title_vertical_leftLine.setVisibility(View.VISIBLE);
		sys_left_title_TextView = (TextView) findViewById(R.id.sys_left_title_txt);
		sys_left_title_TextView.setVisibility(View.VISIBLE);
		sys_left_title_TextView.setText("");

		mEditText_account = (EditText) findViewById(R.id.welcome_logon);
		mEditText_pwd = (EditText) findViewById(R.id.welcome_logon_pwd);
		mEditText_account.setText(userid);
		mEditText_pwd.setText(pwd);
		// Empty fields use size 16 and filled ones size 20; the watchers below keep this rule as
		// the user types.
		if (mEditText_account.getText().length() == 0) {
			mEditText_account.setTextSize(16);
		} else {
			// 文字大小
			mEditText_account.setTextSize(20);
		}

		mEditText_pwd.setText(pwd);
		if (mEditText_pwd.getText().length() == 0) {
			mEditText_pwd.setTextSize(16);
		} else {
			// 文字大小
			mEditText_pwd.setTextSize(20);
		}

		mEditText_account.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 根据文字长短设定文字的大小
				if (s.length() == 0) {
					mEditText_account.setTextSize(16);
				} else {
					// 文字大小
					mEditText_account.setTextSize(20);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mEditText_pwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 根据文字长短设定文字的大小
				if (s.length() == 0) {
					mEditText_pwd.setTextSize(16);
				} else {
					// 文字大小
					mEditText_pwd.setTextSize(20);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mLoginButton = (Button) findViewById(R.id.welcome_manual_login_btn);
		mLoginButton.setOnClickListener(mLoginListener);

		goGetPwdTextView = (TextView) findViewById(R.id.goGetPwd);
		// Html.fromHtml renders the label underlined so it reads as a link.
		goGetPwdTextView.setText(Html.fromHtml("<u>忘记密码?</u>"));
		goGetPwdTextView.setOnClickListener(mGoGetPwdActivity);
	}

	private View.OnClickListener mLoginListener = new View.OnClickListener() {

		public void onClick(View arg0) {
			// 统计
			MobclickAgent.onEvent(mcontxt, "userLoginBtn");
			// The local pwd shadows the field of the same name, so the thread sends what is in the
			// field now rather than the intent extra.
			final String account = mEditText_account.getText().toString();
			final String pwd = mEditText_pwd.getText().toString();
			String uri = Resource.uri_prefix + "/mobile/login?";
			// One Message per click, sent exactly once on whichever path ends the click.
			final Message msg = new Message();
			// These counters classify the input only for analytics and may overlap. For example,
			// "123456" counts as an ID and "13800000000" as a phone number, while an 11-character
			// address with "@" counts as both email and phone.
			if (account.indexOf("@") != -1) {
				MobclickAgent.onEvent(mcontxt, "userLoginEmailInputTimes");
			}
			if (account.length() == 6) {
				MobclickAgent.onEvent(mcontxt, "userLoginIdInputTimes");
			}
			if (account.length() >= 11) {
				MobclickAgent.onEvent(mcontxt, "userLoginPhoneInputTimes");
			}

			if (account == null || account.length() < 1) {
				msgString = "请输入帐号";
				msg.what = MSG_SHOW_DIALOG;
				mHandler.sendMessage(msg);
				return;
			}
			if (pwd == null || pwd.length() < 1) {
				msgString = "请输入密码";
				msg.what = MSG_SHOW_DIALOG;
				mHandler.sendMessage(msg);
				return;
			}

			// Dismissing any earlier dialog first keeps repeated taps from leaving orphaned
			// spinners on screen.
			if (mProgress != null)
				mProgress.dismiss();

			mProgress = new ProgressDialog(mcontxt);
			mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgress.setMessage("正在登录,请稍候...");
			mProgress.show();

			new Thread(new Runnable() {
				public void run() {
					// 记录请求开始时间
					Long startTime = System.currentTimeMillis();
					// The start mark is logged in seconds, while the end entry logs the elapsed
					// time in milliseconds.
					Resource.appendJsonAction(Resource.action_1012, startTime / 1000);
					HttpTools mleon = new HttpTools();

					UserInfo mUserInfo = mleon.Longin(account, pwd, mleon.isWifi(mcontxt));

					// 记录请求结束时间
					Resource.appendJsonAction(Resource.action_2013, System.currentTimeMillis() - startTime);
					Log.i("login", "login登录返回的MSG" + Resource.loginmsg);
					if (mUserInfo != null) {
						mUserInfo.tostring();
						// A returncode of 0 is the only success case, and only then is the IMSI
						// attached and the user info persisted.
						if (mUserInfo.returncode == 0) {
							mUserInfo.phonecard_imsi = getIMSI();
							mUserInfo.saveUserInfo(mcontxt);
							msgString = "保存成功！您现在就可以拨打电话啦!";
							msg.what = MSG_SHOWOK;
						} else {

							// The server reason in Resource.return_season is preferred, and the
							// generic network-failure text is used when it is null or empty.
							if (Resource.return_season != null && Resource.return_season.length() != 0) {
								msgString = Resource.return_season;
							} else {
								msgString = "连接网络失败。";
							}

							msg.what = MSG_SHOW_DIALOG;

						}

						mUserInfo.tostring();
					} else {

						if (Resource.return_season != null && Resource.return_season.length() != 0) {
							msgString = Resource.return_season;
						} else {
							msgString = "连接网络失败。";
						}
						msg.what = MSG_SHOW_DIALOG;

					}
					// Sent only after msgString is set, so the handler always sees the text
					// matching msg.what.
					mHandler.sendMessage(msg);
				}
			}).start();
		}
	};

	/**
	 * 获取sim卡的IMSI号
	 * 
	 * @return
	 */
	public String getIMSI() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getSubscriberId may return null (for example with no SIM), and it is mapped to "" so
		// callers never get null.
		String imsi = tm.getSubscriberId();
		if (imsi == null)
			imsi = "";
		return imsi;
	}

	private View.OnClickListener mGoGetPwdActivity = new View.OnClickListener() {

		public void onClick(View arg0) {

			MobclickAgent.onEvent(mcontxt, "userLoginForgetPswBtn");
			Intent intent = new Intent(KcWelcomeNewLoginActivity.this, ServiceGetPwd.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Extra that tells the password-recovery screen it was opened from the welcome flow.
			intent.putExtra("register_goin", "register_goin");
			KcWelcomeNewLoginActivity.this.startActivity(intent);
		}
	};

	private View.OnClickListener mReturnUpActivity = new View.OnClickListener() {

		public void onClick(View arg0) {
			MobclickAgent.onEvent(mcontxt, "userLoginReturnTimes");
			finish();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen and is still passed on to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			MobclickAgent.onEvent(mcontxt, "userLoginAndroidReturnTimes");
			this.finish();
		}
		return super.onKeyDown(keyCode, event);

	}

}
