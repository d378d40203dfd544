/*
 * Login screen: fills account and password from saved user info, runs the login request on a
 * worker thread and reports the outcome through two main-thread handlers. The worker sends the
 * server return code to mDealLoginHandler. That handler maps 0 to MSG_LOGIN_OK and any other code
 * to MSG_LOGIN_FAIL on mHandler. On success, Resource.return_season is shown for one second, then
 * the dialog closes and the screen finishes, opening the caller class or call screen named in the
 * start intent. The register button logs an action and switches to the registration screen.
 */
package com.dordeza;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dordeza.phone.CallScreenActivity;
import com.dordeza.service.ServiceRegister;
import com.dordeza.settings.Resource;
import com.dordeza.tools.HttpTools;
import com.dordeza.tools.UserInfo;
import com.dordeza.util.CustomLog;
import com.dordeza.util.Log;

public class KClogin extends Activity {
	private static String TAG = "KClogin";
	private EditText mEditText_acount;
	private EditText mEditText_pwd;
	private Button mLogin;
	private TextView mTextView_justGone;
	private TextView mTextView_justGone0;
	private Spinner mSpinner_justGone;
	private Button mRegister;
	/**
	 * Filled from the start intent's "class" extra and cast to Class in mHandler, which starts it
	 * after a successful login.
	 */
	private Object callBackClass = null;
	/**
	 * Filled from the "called_num" extra; after a successful login it is forwarded to
	 * CallScreenActivity.
	 */
	private String callNumber = null;
	Context mContxt = KClogin.this;
	ProgressDialog mProgress;
	private int TryTime = 0;
	private static final boolean mIsPrintInfo = true;
	private final int MSG_CLOSE_DLG = 0;
	private final int MSG_LOGIN_OK = 1;
	private final int MSG_LOGIN_FAIL = 2;
	private String msgString = null;
	
	/**
	 * Set to "invalid" in onDestroy, so a worker thread that finishes later skips the success
	 * broadcast.
	 */
	String mActivityStatu = "valid";
	/**
	 * Replaces both fields only when the intent's extras carry both "kcnumber" and "kcpwd"; if
	 * either is missing, nothing changes.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			CustomLog.i(TAG, "==========KClogin.mBroadcastReceiver===========");
			if(intent != null){
				Bundle bundle = intent.getExtras();
				if(bundle != null){
					String kcnumber_t = bundle.getString("kcnumber"); 
					String kcpwd_t = bundle.getString("kcpwd");
					if(kcnumber_t != null && kcpwd_t != null){
						mEditText_acount.setText(kcnumber_t);
						mEditText_pwd.setText(kcpwd_t);
					}
				}
			}
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		if (mIsPrintInfo) {
			CustomLog.i(TAG, "KClogin.onCreate(Bundle savedInstanceState)...");
		}
		super.onCreate(savedInstanceState);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.login);
		TryTime = 0;	
		mLogin = (Button) this.findViewById(R.id.e_login);
		mRegister = (Button) this.findViewById(R.id.e_register);
		mLogin.setOnClickListener(mLoginListener);
		mRegister.setOnClickListener(mRegisterListener);
		mEditText_acount = (EditText) this.findViewById(R.id.e_acount);
		mEditText_pwd = (EditText) this.findViewById(R.id.e_pwd);
		mTextView_justGone = (TextView) this.findViewById(R.id.v_showmoreinfo);
		mTextView_justGone.setVisibility(View.GONE);
		mTextView_justGone0 = (TextView) this.findViewById(R.id.e_validate);
		mTextView_justGone0.setVisibility(View.GONE);
		mSpinner_justGone = (Spinner) this.findViewById(R.id.spinner_package);
		mSpinner_justGone.setVisibility(View.GONE);

		UserInfo mUserInfo = new UserInfo();
		mUserInfo.loadUserInfo(mContxt);
		CustomLog.i(TAG, "on kclongi creat...");
		mUserInfo.tostring();
		mEditText_acount.setText(mUserInfo.id_of_kc);
		mEditText_pwd.setText(mUserInfo.password_of_kc);
		// Cleared so that a close-dialog message does not finish the screen before a success has
		// been reported.
		needclose = false;
		
		Bundle bundle = getIntent().getExtras();
	    if(bundle != null){
	    	callBackClass = bundle.get("class");
	    	callNumber = bundle.getString("called_num");
	    }else{
	    	if(mIsPrintInfo)
	    		CustomLog.i(TAG, "bundle=null");
	    }
	    
		if (mUserInfo.id_of_kc != null) {
			mUserInfo.id_of_kc.length();
		}
	
	}
	
	public void checkIsNeedToShow() {
	}

	public void onDestroy(){
		mActivityStatu = "invalid";
		if (mIsPrintInfo)
			CustomLog.i(TAG, "KClogin.onDestroy");
		super.onDestroy();
		// After destroy, mHandler becomes a plain Handler whose handleMessage does nothing, so a
		// late result from the worker no longer touches the dialog or starts activities.
		mHandler = new Handler();
	}

		
	private View.OnClickListener mLoginListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			TryTime = 0;
			login();			
		}
	};
	
	/**
	 * Both outcomes display Resource.return_season; the return code decides only whether the
	 * screen closes or an alert is shown.
	 */
	Handler mDealLoginHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			// 登录成功
			case 0:
				msgString = Resource.return_season;
				mHandler.sendEmptyMessage(MSG_LOGIN_OK);
				break;
			default:
				msgString = Resource.return_season;
				mHandler.sendEmptyMessage(MSG_LOGIN_FAIL);
				break;
			}
		}
	};

	private View.OnClickListener mRegisterListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			// Records action_1001 with the current time; finish() then removes the login screen
			// from the back stack.
			Resource.appendJsonAction(Resource.action_1001, System.currentTimeMillis());
			Intent intent = new Intent();
			intent.setClass(mContxt, ServiceRegister.class);
			startActivity(intent);
			finish();
		}
	};

	public void login() {
		if (mIsPrintInfo)
			CustomLog.i(TAG, "KClogin.login()...");
		TryTime++;
		// The dialog is created once and reused by later attempts.
		if(mProgress == null){
			mProgress = new ProgressDialog(mContxt);
			mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgress.setMessage("正在登录,请稍候...");
		}
		mProgress.show();
		new Thread(new Runnable() {
			// These initializers run on the main thread when the Runnable is created, before
			// start(), so the worker thread never reads the EditText views itself.
			String acount = mEditText_acount.getText().toString();
			String pwd = mEditText_pwd.getText().toString();

			public void run() {
				Long startTime = System.currentTimeMillis();
				// startTime was taken just before, so action_1012 records about 0 ms, while
				// action_2013 records the login duration, e.g. 850 for a request that took 850 ms.
				Resource.appendJsonAction(Resource.action_1012, System.currentTimeMillis() - startTime);
				HttpTools mleon = new HttpTools();
				UserInfo mUserInfo = mleon.Longin(acount, pwd, mleon.isWifi(mContxt));
				Resource.appendJsonAction(Resource.action_2013, System.currentTimeMillis() - startTime);
				Log.i("login", "login登录返回的MSG" + Resource.loginmsg);
				// The success broadcast requires a live screen and a login message that is
				// non-empty and not the literal text "null".
				if ("valid".equals(mActivityStatu)&& 
						Resource.loginmsg != null 
						&& Resource.loginmsg.length() > 0 
						&& !"null".equals(Resource.loginmsg)) {
					Intent intent2 = new Intent(Resource.success_register_action);
					sendBroadcast(intent2);
				}
				if (mUserInfo != null) {
					mUserInfo.tostring();
					// Only return code 0 stores the user info, together with the SIM's IMSI.
					if(mUserInfo.returncode == 0) {
						mUserInfo.phonecard_imsi = getIMSI();
						mUserInfo.saveUserInfo(mContxt);
					}
					mUserInfo.tostring();
					mDealLoginHandler.sendEmptyMessage(mUserInfo.returncode);
				} else {
					// -99 marks a null result; mDealLoginHandler's default branch turns it into a
					// failure.
					mDealLoginHandler.sendEmptyMessage(-99);
				}
				
			}
		}).start();
	}
	/**
	 * Returns "" instead of null when the subscriber id is unavailable.
	 */
	public String getIMSI() {
		if (mIsPrintInfo)
			CustomLog.i(TAG, "KClogin.getIMSI()...");
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = tm.getSubscriberId();
		if (imsi == null)
				imsi = "";
		CustomLog.i(TAG, "imsi:" + imsi);
		return imsi;
	}

	boolean needclose = false;
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// After a success, both the callback class (with SINGLE_TOP) and the call screen (with
			// "called_num" and request=true) are started when both were supplied, and then the
			// screen finishes.
			case MSG_CLOSE_DLG:
				mProgress.dismiss();
				if (needclose == true){
					if(callBackClass != null){
						Intent intent = new Intent();
						intent.setClass(mContxt, (Class<?>)callBackClass);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						try{
							startActivity(intent);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
					if(callNumber != null){
						Intent intent = new Intent();
						intent.putExtra("called_num", callNumber);
						intent.putExtra("request", true);
						intent.setClass(mContxt, CallScreenActivity.class);
						try{
							startActivity(intent);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
					finish();
				}
				
				break;
			case MSG_LOGIN_OK:
				mProgress.setMessage(msgString);
				// The one-second delay keeps the result message visible before MSG_CLOSE_DLG
				// closes the screen.
				mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DLG, 1000);
				needclose = true;
				break;
			case MSG_LOGIN_FAIL:
				// On failure the screen stays open and the alert's button just dismisses it, so
				// the user can edit the fields and retry.
				mProgress.dismiss();
				AlertDialog mAlertDialog = new AlertDialog.Builder(KClogin.this)
				.setTitle(R.string.title_tip).setMessage(msgString)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								
							}
						}).show();
				break;
			default:
				break;
			}
		};
	};
}
