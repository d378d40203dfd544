/*
 * Welcome screen with two routes: claim a new account, which opens registration, or log in to an
 * existing one, which opens KcWelcomeNewLoginActivity. The claim button opens registration only
 * when isGetAccount finds no stored account; otherwise it shows a dialog whose button opens
 * KC2011. A broadcast receiver is registered in onCreate and unregistered in onDestroy, and it
 * closes this screen when the "com.close.register_activity_new_main" broadcast arrives. The back
 * key also opens KC2011.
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

/*
 * 领取帐号页面
 * 
 */
public class KcWelcomeNewMainActivity extends Activity {
	private static final String TAG = "KcWelcomeMainActivity";
	Context mcontxt;
	TextView mCurrentTabView;
	private Button receverMoenyButton;
	private Button loginButton;
	/**
	 * Lets another screen close this one by broadcasting the action registered in onCreate.
	 */
	BroadcastReceiver closethis_activity = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			KcWelcomeNewMainActivity.this.finish();
		}
	};

	public KcWelcomeNewMainActivity() {
		mcontxt = this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "ServiceRegister.onCreate(Bundle savedInstanceState)...");
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kc_welcome_main);
		mCurrentTabView = (TextView) findViewById(R.id.sys_title_txt);
		mCurrentTabView.setText("绿豆省钱网络电话");
		receverMoenyButton = (Button) findViewById(R.id.welcome_manual_register_btn);
		receverMoenyButton.setOnClickListener(mGoreceverMoneyActivity);
		loginButton = (Button) findViewById(R.id.welcome_manual_register_btn1);
		loginButton.setOnClickListener(mGoLoginActivity);
		registerReceiver(closethis_activity, new IntentFilter("com.close.register_activity_new_main"));
	}

	private View.OnClickListener mGoreceverMoneyActivity = new View.OnClickListener() {

		public void onClick(View arg0) {
			MobclickAgent.onEvent(mcontxt, "newUserGetRewardBtn");
			// Registration opens only when no account is stored; the success counter fires on that
			// same condition.
			if (!isGetAccount()) {
				MobclickAgent.onEvent(mcontxt, "userGetRewardSuccessTimes");
				Intent intent = new Intent(mcontxt, KcWelcomeNewRegisterActivity.class);
				KcWelcomeNewMainActivity.this.startActivity(intent);
			}
		}
	};

	private View.OnClickListener mGoLoginActivity = new View.OnClickListener() {

		public void onClick(View arg0) {
			MobclickAgent.onEvent(mcontxt, "oldUserLoginBtn");
			Intent intent = new Intent(mcontxt, KcWelcomeNewLoginActivity.class);
			KcWelcomeNewMainActivity.this.startActivity(intent);
		}
	};

	/**
	 * Returns true and shows a dialog when an account is stored. A non-blank Resource.loginmsg is
	 * shown under the register-success title, and otherwise the old-user message is shown. For
	 * example, a loginmsg of "  " trims to empty, so the old-user text is used.
	 */
	public boolean isGetAccount() {
		boolean suc = false;
		UserInfo mUserInfo = new UserInfo();
		if (mUserInfo.hasAccount(mcontxt)&&Resource.loginmsg!=null&&Resource.loginmsg.trim().length()>0) {
			Util.showMessageDialog(R.string.welcome_main_registersucc_title,
					Resource.loginmsg, 0, new mGOACMainActivity(), mcontxt,
					getResources().getString(
							R.string.welcome_main_registersucc_gologin));
			suc = true;
		} else if (mUserInfo.hasAccount(mcontxt)) {
			registerOldUser(getResources().getString(
					R.string.welcome_main_olduser));

			suc = true;
		}

		return suc;
	}

	/**
	 * 通知老用户，用户已经注册过了
	 * 
	 * @param message
	 */
	public void registerOldUser(String message) {
		Util.showMessageDialog(R.string.welcome_main_olduser_title, message, 0,
				new mGOACMainActivity(), mcontxt, getResources().getString(
						R.string.welcome_main_registersucc_gologin));
	}

	/**
	 * Dialog button handler shared by both dialogs; it opens KC2011 and finishes this screen,
	 * logging any launch exception instead of rethrowing it.
	 */
	private class mGOACMainActivity implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				Intent intent = new Intent();
				intent.setClass(mcontxt, KC2011.class);
				KcWelcomeNewMainActivity.this.startActivity(intent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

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
		// Pairs with registerReceiver in onCreate, so the receiver is unregistered once per
		// instance.
		if (closethis_activity != null) {
			this.unregisterReceiver(closethis_activity);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens KC2011 and then lets the superclass handle the key as usual.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			MobclickAgent.onEvent(mcontxt, "userGetRewardReturnTimes");
			Intent intent = new Intent(mcontxt, KC2011.class);

			KcWelcomeNewMainActivity.this.startActivity(intent);
		}

		return super.onKeyDown(keyCode, event);

	}

}
