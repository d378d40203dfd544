/*
 * Offers a register button and a login button on the welcome screen, with analytics events sent
 * through MobclickAgent. The register path first checks for a saved account. If one exists, a
 * dialog is shown instead whose button opens KC2011 and finishes this screen. A broadcast on
 * "com.close.register_activity_main" also finishes it; the receiver is registered in onCreate and
 * removed in onDestroy.
 */
package com.dordeza.welcome;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dordeza.KC2011;
import com.dordeza.R;
import com.dordeza.settings.Resource;
import com.dordeza.tools.UserInfo;
import com.dordeza.util.Log;
import com.umeng.analytics.MobclickAgent;

import org.ilandroid.sky.util.Util;

public class KcWelcomeMainActivity extends Activity {
	private static final String TAG = "KcWelcomeMainActivity";
	TextView mCurrentTabView;
	Context mcontxt = this;

	private Button registerButton;// 注册
	private Button loginButton;// 登录

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "ServiceRegister.onCreate(Bundle savedInstanceState)...");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome_main);
		mCurrentTabView = (TextView) findViewById(R.id.sys_title_txt);
		mCurrentTabView.setText("绿豆省钱网络电话");

		registerButton = (Button) findViewById(R.id.welcome_manual_register_btn);
		registerButton.setOnClickListener(mGoRegisterActivity);
		loginButton = (Button) findViewById(R.id.welcome_manual_register_btn1);
		loginButton.setOnClickListener(mGoLoginActivity);
		

		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(closethis_activity, new IntentFilter(
				"com.close.register_activity_main"));
		
	}

	

	private View.OnClickListener mGoRegisterActivity = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			MobclickAgent.onEvent(mcontxt, "newUserRegisterBtn");
			// A true result means a dialog is already showing for an existing account, so the
			// register screen is not opened.
			if (!isGetAccount()) {
				// This event is recorded when the register screen opens, before any registration
				// happens.
				MobclickAgent.onEvent(mcontxt, "userRegisterSuccessTimes");

				Intent it_start_register_act = new Intent(mcontxt,
						KcWelcomeRegisterActivity.class);
				startActivity(it_start_register_act);
			}
		}

	};
	private View.OnClickListener mGoLoginActivity = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			MobclickAgent.onEvent(mcontxt, "oldUserLoginBtn");

			Intent it_start_login_act = new Intent(mcontxt,
					KcWelcomeNewLoginActivity.class);
			startActivity(it_start_login_act);

		}
	};
	protected void onDestroy() {
		if (closethis_activity != null) {
			this.unregisterReceiver(closethis_activity);
		}
		super.onDestroy();
	}

	BroadcastReceiver closethis_activity = new BroadcastReceiver() {

		@Override
		public void onReceive(Context content, Intent intent) {
			KcWelcomeMainActivity.this.finish();

		}
	};

	/**
	 * Returns false only when UserInfo reports no saved account. Otherwise it shows
	 * Resource.loginmsg if that text is not blank, or the old-user string if it is, and returns
	 * true in both cases.
	 */
	public boolean isGetAccount() {
		boolean result = false;
		UserInfo mUserInfo = new UserInfo();
		if (mUserInfo.hasAccount(mcontxt)) {
			if (Resource.loginmsg != null && Resource.loginmsg.trim().length() > 0) {
				result = true;
				Util.showMessageDialog(R.string.welcome_main_old_registersucc_title,
						Resource.loginmsg, 0,
						new mGOACMainActivity(), mcontxt, getResources()
								.getString(R.string.welcome_main_registersucc_gologin));
			} else {
				result = true;
				registerOldUser(getResources().getString(R.string.welcome_main_olduser));
			}
		}
		return result;
	}

	public void registerOldUser(String msg) {
		MobclickAgent.onEvent(mcontxt, "userIgnoreRegisterBtn");

		Util.showMessageDialog(R.string.welcome_main_old_olduser_title, msg,
				0, new mGOACMainActivity(), mcontxt,
				getResources().getString(R.string.welcome_main_registersucc_gologin));

	}

	/**
	 * Opens KC2011 and then finishes this screen, so Back does not return here. A failure to start
	 * the activity is only printed.
	 */
	private class mGOACMainActivity implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			try {
				Intent it_ret_call_main = new Intent();
				it_ret_call_main.setClass(mcontxt, KC2011.class);
				startActivity(it_ret_call_main);
				KcWelcomeMainActivity.this.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Paired with onPause so the analytics session matches the screen's visible time.
	 */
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

	/**
	 * On Back, KC2011 is started first, and the default key handling still runs through super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			MobclickAgent.onEvent(mcontxt, "userRegisterReturnTimes");

			Intent intent = new Intent(mcontxt, KC2011.class);
			startActivity(intent);
		}
		return super.onKeyDown(keyCode, event);
	}

}
