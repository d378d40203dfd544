/*
 * Runs the manual phone-number registration screen: it prefills the number from the device, and on
 * submit a worker thread sends the registration request while mHandler shows a progress dialog on
 * the main thread. A second thread polls the stored UserInfo for an account for up to 20 seconds,
 * then posts a success, old-user or failure message back to mHandler. That message picks which
 * dialog appears, and the dialog buttons either open KC2011 and finish or leave the user here.
 * Worker threads and the handler share msgString and mProgress, and a broadcast or the title-bar
 * controls can close the screen at any time.
 */
package com.dordeza.welcome;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordeza.KC2011;
import com.dordeza.R;
import com.dordeza.json.JSONObject;
import com.dordeza.settings.Resource;
import com.dordeza.tools.HttpTools;
import com.dordeza.tools.JsonTool;
import com.dordeza.tools.UserInfo;
import com.dordeza.ui.CustomToast;
import com.dordeza.util.Log;
import com.umeng.analytics.MobclickAgent;

import org.ilandroid.sky.util.Util;

public class KcWelcomeRegisterActivity extends Activity {

	private static final String TAG = "KcWelcomeMainActivity";

	/**
	 * A device number equal to this value is treated as unknown, so the input field is left empty
	 * instead of showing it.
	 */
	private static final String ILLEGAL_PHONE_NUMBER = "0000000000";
	
	private EditText mEditText_newnumber;
	private Button mRegisterButton;

	/**
	 * Kept as a field so the anonymous listeners, dialogs and worker threads can reach the
	 * activity as a Context.
	 */
	Context mcontxt = this;
	TextView mCurrentTabView;
	TextView sys_left_title_TextView;
	ImageView sys_title_returnImageView;
	ImageView sys_title_vertical_leftLine;
	ImageView sys_title_vertical_rightLine;

	/**
	 * Values of Message.what that mHandler switches on; the last three carry their dialog text in
	 * the Bundle under "msg".
	 */
	private final int MSG_SHOW_DIALOG = 0;
	private final int MSG_SHOWOK = 1;
	private final int MSG_ID_REGISTERFAILURE = 2;
	private final int MSG_ID_REGISTEROLDUSER = 3;
	private final int MSG_ID_REGISTERSUCC = 4;

	/**
	 * Written by the register worker thread just before it sends MSG_SHOWOK, then read by the
	 * handler as the alert text.
	 */
	private String msgString = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "ServiceRegister.onCreate(Bundle savedInstanceState)...");
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome_manual_register);
		mToast = new CustomToast(this);
		mEditText_newnumber = (EditText) findViewById(R.id.welcome_manual_number_etv);
		// getLine1Number can return null, and each getPhoneNumber call queries TelephonyManager
		// again.
		if (getPhoneNumber() != null) {
			mEditText_newnumber.setText(getPhoneNumber().equals(ILLEGAL_PHONE_NUMBER)?"":getPhoneNumber());
		}
		mEditText_newnumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty field uses the smaller size (16), any typed text the larger (20).
				if (s.length() == 0) {
					mEditText_newnumber.setTextSize(16);
				} else {
					mEditText_newnumber.setTextSize(20);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// 标题
		mCurrentTabView = (TextView) findViewById(R.id.sys_title_txt);
		mCurrentTabView.setText("注册");
		sys_title_returnImageView = (ImageView) findViewById(R.id.sys_title_returnImageView);
		sys_title_returnImageView.setVisibility(View.VISIBLE);
		sys_title_returnImageView.setOnClickListener(mReturnUpActivity);


		// "竖线" 左按钮
		sys_title_vertical_leftLine = (ImageView) findViewById(R.id.sys_title_vertical_leftLine);
		sys_title_vertical_leftLine.setVisibility(View.VISIBLE);
		// 跳转登录
		sys_left_title_TextView = (TextView) findViewById(R.id.sys_left_title_txt);
		sys_left_title_TextView.setVisibility(View.VISIBLE);
		sys_left_title_TextView.setOnClickListener(mGoLoginActivity);

		// "竖线" 右按钮
		sys_title_vertical_rightLine = (ImageView) findViewById(R.id.sys_title_vertical_rightLine);
		sys_title_vertical_rightLine.setVisibility(View.VISIBLE);

		// 注册
		mRegisterButton = (Button) findViewById(R.id.welcome_manual_register_btn);
		mRegisterButton.setVisibility(View.VISIBLE);
		mRegisterButton.setText("注册");
		mRegisterButton.setOnClickListener(mRegisterListener);
		// Must stay paired with the unregisterReceiver in onDestroy, or the receiver outlives the
		// activity.
		registerReceiver(closethis_activity, new IntentFilter(
				"com.close.register_activity_register"));
	}

	/**
	 * Lets other screens close this one by broadcasting the action registered in onCreate.
	 */
	BroadcastReceiver closethis_activity = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	private View.OnClickListener mReturnUpActivity = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(mcontxt, "userRegisterReturnTimes");
			finish();
		}
	};
	private View.OnClickListener mGoLoginActivity = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				MobclickAgent.onEvent(mcontxt, "userRegisterTurnToLoginTimes");
				// Loads the saved id and password so the login screen opens prefilled; any
				// exception is only printed, leaving the user on this screen.
				UserInfo mUserInfo = new UserInfo();
				mUserInfo.loadUserInfo(mcontxt);
				Intent intent = new Intent();
				intent.putExtra("userid", mUserInfo.id_of_kc);
				intent.putExtra("pwd", mUserInfo.password_of_kc);
				intent.setClass(mcontxt,
						KcWelcomeNewLoginActivity.class);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	ProgressDialog mProgress;

	boolean result = true;
	/**
	 * Built during field initialisation on the main thread, so it runs on the main looper; every
	 * dialog is created here even when a worker thread posts the message.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A screen already left shows no more dialogs.
			if (isFinishing())
				return;
			switch (msg.what) {
			// 弹出显示正在注册的弹出框
			case MSG_SHOW_DIALOG:
				// Dismisses any earlier progress dialog so that repeated presses do not stack
				// dialogs.
				if (mProgress != null)
					mProgress.dismiss();
				mProgress = new ProgressDialog(mcontxt);
				mProgress.setMessage("正在注册，请稍候...");
				mProgress.show();
				final UserInfo mUserInfo = new UserInfo();
				mUserInfo.loadUserInfo(mcontxt);
				// Polls on its own thread so the one-second sleeps never block the UI.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// 最多等待20秒，直到获取到账号
						Long nowTime = System.currentTimeMillis();
						while (true) {
							// Checks about once a second and stops as soon as an account exists or
							// 20 seconds have passed; an account stored 3 seconds in ends the wait
							// on the fourth check.
							if (System.currentTimeMillis() - nowTime < 20 * 1000) {
								if (!mUserInfo.hasAccount(mcontxt)) {
									try {
										Thread.sleep(1 * 1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									continue;
								}
							}
							break;
						}
						// Account plus a non-blank Resource.loginmsg means success, an account
						// alone means old user, and no account after the wait means failure.
						if (mUserInfo.hasAccount(mcontxt)
								&& Resource.loginmsg != null
								&& Resource.loginmsg.trim().length() > 0) {
							sendShowDialogMessage(MSG_ID_REGISTERSUCC,
									Resource.loginmsg);
						} else if (mUserInfo.hasAccount(mcontxt)) {
							sendShowDialogMessage(MSG_ID_REGISTEROLDUSER,
									getResources().getString(
											R.string.welcome_main_old_olduser));
						} else {
							sendShowDialogMessage(
									MSG_ID_REGISTERFAILURE,
									getResources()
											.getString(
													R.string.welcome_main_old_registerfailure));
						}
					}
				}).start();
				break;
			// 弹出提示请输入手机号框
			case MSG_SHOWOK:
				new AlertDialog.Builder(mcontxt)
						.setTitle(R.string.lb_alter)
						.setMessage(msgString)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
				break;
			// 注册失败
			case MSG_ID_REGISTERFAILURE:
				if (mProgress != null) {
					mProgress.dismiss();
				}
				registerFailure(msg.getData().getString("msg"));
				break;
			// 老用户
			case MSG_ID_REGISTEROLDUSER:
				if (mProgress != null) {
					mProgress.dismiss();
				}
				registerOldUser(msg.getData().getString("msg"));
				break;
			// 注册成功
			case MSG_ID_REGISTERSUCC:
				if (mProgress != null)
					mProgress.dismiss();
				// The success text is not read from the message; isGetAccount checks the account
				// and loginmsg again and builds its own dialog.
				isGetAccount();
				break;
			}
		}
	};

	/**
	 * The three listeners below each open KC2011 and finish this screen, and differ only in the
	 * analytics event they record.
	 */
	private class mGOACMainActivity implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {
			try {
				MobclickAgent.onEvent(mcontxt, "userRegisterSuccessNewBtn");
				Intent intent = new Intent();
				intent.setClass(mcontxt, KC2011.class);
				startActivity(intent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class mGOACMainActivity1 implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {
			try {
				MobclickAgent.onEvent(mcontxt, "userRegisterSuccessOldBtn");
				Intent intent = new Intent();
				intent.setClass(mcontxt, KC2011.class);
				startActivity(intent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class mGOACMainActivity2 implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {
			try {
				MobclickAgent.onEvent(mcontxt, "userIgnoreRegisterBtn");
				Intent intent = new Intent();
				intent.setClass(mcontxt, KC2011.class);
				startActivity(intent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Dismisses the progress dialog and records action 1002 with a seconds timestamp; it neither
	 * finishes the activity nor sends a request.
	 */
	private class mGORegister implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {
			if (mProgress != null)
				mProgress.dismiss();
			MobclickAgent.onEvent(mcontxt, "userRegisterAgainBtn");
			Long startTime = System.currentTimeMillis();
			Resource.appendJsonAction(Resource.action_1002, startTime / 1000);
		}
	}

	/**
	 * 获取用户状态
	 */
	public void isGetAccount() {
		// If neither branch below matches, for example when loginmsg was cleared after polling, no
		// dialog is shown at all.
		final UserInfo mUserInfo = new UserInfo();
		if (mUserInfo.hasAccount(mcontxt) && Resource.loginmsg != null
				&& Resource.loginmsg.trim().length() > 0) {
			Util.showMessageDialog(R.string.welcome_main_old_registersucc_title,
					Resource.loginmsg, 0, new mGOACMainActivity(), mcontxt,
					getResources().getString(R.string.welcome_main_registersucc_gologin));

		} else if (mUserInfo.hasAccount(mcontxt)) {
			registerOldUser(getResources()
					.getString(R.string.welcome_main_olduser));
		} 
	}
	
	/**
	 * 注册失败
	 */
	public void registerFailure(String msg) {
		Util.showMessageDialog(R.string.welcome_main_old_registerfailure_title, msg, 0,
				new mGORegister(), new mGOACMainActivity2(), mcontxt,
				"重新注册","开始体验");
	}

	/**
	 * 老用户
	 */
	public void registerOldUser(String msg) {
		// Records its event when the dialog is shown, not when its button is pressed.
		MobclickAgent.onEvent(mcontxt, "userIgnoreRegisterBtn");
		Util.showMessageDialog(
				R.string.welcome_main_old_olduser_title, msg, 0,
				new mGOACMainActivity1(), mcontxt,
				getResources().getString(
						R.string.welcome_main_registersucc_gologin));

	}

	/**
	 * 获取本机号码
	 */
	public String getPhoneNumber() {
		Log.i(TAG, "ServiceRegister.getPhoneNumber()...");
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Needs phone-state permission, and may return null or an empty string on devices that do
		// not expose the number.
		return tm.getLine1Number();
	}

	private void sendShowDialogMessage(int messageId, String msg) {
		// Takes a pooled Message already targeted at mHandler; the Bundle carries the text that
		// the failure and old-user cases read under "msg".
		Message message = mHandler.obtainMessage();
		message.what = messageId;
		Bundle bundle = new Bundle();
		bundle.putString("msg", msg);
		message.setData(bundle);
		mHandler.sendMessage(message);
	}

	CustomToast mToast;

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
	protected void onDestroy() {
		if (closethis_activity != null) {
			// closethis_activity is set at construction, so this always unregisters the receiver
			// that onCreate registered.
			unregisterReceiver(closethis_activity);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back records an event and finishes, but the key is still passed to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			MobclickAgent.onEvent(mcontxt,"userRegisterAndroidReturnTimes");
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	private View.OnClickListener mRegisterListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(mcontxt, "userRegisterBtn");
			new Thread(new Runnable() {
				// This field initialiser runs on the UI thread when onClick builds the Runnable,
				// so the worker thread never touches the EditText.
				String phonenumber = mEditText_newnumber.getText()
						.toString();
				@Override
				public void run() {
					Long startTime = System.currentTimeMillis();
					// Action 1002 takes a seconds timestamp here, while action 2003 below takes an
					// elapsed time in milliseconds.
					Resource.appendJsonAction(Resource.action_1002,
							startTime / 1000);
					Message msg = new Message();
					// Only the length gates the request; checkPhone just picks the analytics
					// event, so an eleven-character input that fails checkPhone is still sent.
					if (phonenumber != null && phonenumber.length() >= 11) {
						msg.what = MSG_SHOW_DIALOG;
						if (Util.checkPhone(phonenumber)) {
							MobclickAgent.onEvent(mcontxt,
									"userRegisterRightPhoneInputTimes");
						} else {
							MobclickAgent.onEvent(mcontxt,
									"userRegisterWrongPhoneInputTimes");
						}
						mHandler.sendMessage(msg);
						// 注册
						startService(new Intent("com.dordeza.succeed_register"));
				    	HttpTools mleon = new HttpTools();
				    	JSONObject jsonObj = mleon.Register(mcontxt,phonenumber,mleon.isWifi(mcontxt));
						Resource.appendJsonAction(Resource.action_2003,(System.currentTimeMillis() - startTime));
						// The "result" value is only logged; the dialog outcome comes from the
						// polling thread's hasAccount checks, not from this response.
						if (jsonObj != null) {
							MobclickAgent.onEvent(mcontxt,"usersubmitMobileSuccess");
							int callOK = JsonTool.GetIntegerFromJSON(jsonObj, "result");
							Log.i(TAG, "in the SplashActivity.DoJobs(),callOK:"
										+ callOK);
						}
					} else {
						MobclickAgent.onEvent(mcontxt,
								"userRegisterWrongPhoneInputTimes");
						// Set before sendMessage so the handler sees this text when it builds the
						// alert.
						msgString = "请输入新手机号";
						msg.what = MSG_SHOWOK;
						mHandler.sendMessage(msg);
					}
				}
			}).start();
		}
	};
}
