/*
 * Runs a phone-number registration screen that submits the typed number to a server and then waits
 * for the account to appear. A click on the register button starts a worker thread, which posts
 * messages to mHandler on the main thread. mHandler shows a progress dialog and starts a second
 * thread that polls the stored user account for up to 20 seconds. The poll result picks a success,
 * old-user or failure dialog, and every exit path leads to KC2011 or closes the screen. A
 * broadcast receiver registered in onCreate and released in onDestroy lets other components close
 * this screen.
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

public class KcWelcomeNewRegisterActivity  extends Activity {

	
	
	// class-specific global vars
	private static final String TAG = "KcWelcomeMainActivity";
	// placeholder number reported when the device has no real line number
	private static final String ILLEGAL_PHONE_NUMBER = "0000000000";
	// system references
	Context mcontxt=this;

	TextView mCurrentTabView;
	private EditText mEditText_newnumber;
	private Button mRegisterButton;
	ImageView sys_title_returnImageView;
	ImageView sys_title_vertical_leftLine;
	TextView sys_left_title_TextView;
	ImageView sys_title_vertical_rightLine;
	
	// progress dialog and toast
	ProgressDialog mProgress;
	CustomToast mToast;
	
	/**
	 * Message codes for mHandler: the worker threads choose one and mHandler.handleMessage
	 * branches on it.
	 */
	private final int MSG_SHOW_DIALOG = 0;
	private final int MSG_SHOWOK = 1;
	private final int MSG_ID_REGISTERFAILURE = 2;
	private final int MSG_ID_REGISTEROLDUSER = 3;
	private final int MSG_ID_REGISTERSUCC = 4;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "ServiceRegister.onCreate(Bundle savedInstanceState)...");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kc_welcome_manual_register);

		// mtoast custom
		mToast = new CustomToast(this);
		
		//textview
		mEditText_newnumber=(EditText)findViewById(R.id.welcome_manual_number_etv);
		// getPhoneNumber can return null, for example when no line number is known, so the field
		// is left empty then; the placeholder number is also shown as empty.
		if (getPhoneNumber()!=null)
		{
			mEditText_newnumber.setText(getPhoneNumber().equals(ILLEGAL_PHONE_NUMBER)?"":getPhoneNumber());
		}
		
		mCurrentTabView = (TextView) findViewById(R.id.sys_title_txt);
		mCurrentTabView.setText("领取话费");
		
		sys_title_returnImageView=(ImageView) findViewById(R.id.sys_title_returnImageView);
		sys_title_returnImageView.setVisibility(View.VISIBLE);
		sys_title_returnImageView.setOnClickListener(mReturnUpActivity);
		
		sys_title_vertical_leftLine =(ImageView) findViewById(R.id.sys_title_vertical_leftLine);
		sys_title_vertical_leftLine.setVisibility(View.VISIBLE);
		
		sys_left_title_TextView=(TextView) findViewById(R.id.sys_left_title_txt);
		sys_left_title_TextView.setVisibility(View.VISIBLE);
		sys_left_title_TextView.setOnClickListener(mGoLoginActivity);
		
		sys_title_vertical_rightLine = (ImageView) findViewById(R.id.sys_title_vertical_rightLine);
		sys_title_vertical_rightLine.setVisibility(View.VISIBLE);
		
		mRegisterButton=(Button)findViewById(R.id.welcome_manual_register_btn);
        mRegisterButton.setVisibility(View.VISIBLE);
        mRegisterButton.setText("免费领取话费");
        mRegisterButton.setOnClickListener(mRegisterListener);
        
        // Registered here and unregistered in onDestroy, so the broadcast can close the screen for
        // as long as the activity exists.
        registerReceiver(closethis_activity, new IntentFilter("com.close.register_activity_new_regiser"));
	}
	BroadcastReceiver closethis_activity = new BroadcastReceiver() {
	   	 public void onReceive(Context context, Intent intent) {
	   		 KcWelcomeNewRegisterActivity.this.finish();
	   	 }
	};
	/**
	 * Dialog text for MSG_SHOWOK; the register worker sets it before sending that message, because
	 * the message itself carries no text.
	 */
	private String msgString=null;
	public void isGetAccount()
	{
     
		UserInfo mUserInfo=new UserInfo();
		// Shows the success dialog only when an account exists and loginmsg is non-blank, and the
		// old-user dialog when only the account exists; with no account nothing is shown.
		if(mUserInfo.hasAccount(mcontxt)&&Resource.loginmsg!=null&&Resource.loginmsg.trim().length()>0)
		{
			Util.showMessageDialog(R.string.welcome_main_registersucc_title, Resource.loginmsg,0,new mGOACMainActivity(), mcontxt,getResources().getString(R.string.welcome_main_registersucc_gologin));			
		
		}else if(mUserInfo.hasAccount(mcontxt))
		{
			registerOldUser(getResources().getString(R.string.welcome_main_olduser));	
		}	
	}
	/**
	 * This listener and the next two differ only in the analytics event they record; each opens
	 * KC2011 and finishes this screen.
	 */
	private class mGOACMainActivity implements DialogInterface.OnClickListener
	{
		public void onClick(DialogInterface dialog, int which) {
			try
			{
				MobclickAgent.onEvent(mcontxt, "userGetRewardSuccessNewBtn");
				
				Intent intent = new Intent();
				intent.setClass(mcontxt, KC2011.class);
				startActivity(intent);
				KcWelcomeNewRegisterActivity.this.finish();
			
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	
	}
		
	private class mGOACMainActivity1 implements DialogInterface.OnClickListener
	{
		public void onClick(DialogInterface dialog, int which) {
			try
			{
				MobclickAgent.onEvent(mcontxt, "userGetRewardSuccessOldBtn");
				
				Intent intent=new Intent();
				intent.setClass(mcontxt, KC2011.class);
				startActivity(intent);
				KcWelcomeNewRegisterActivity.this.finish();
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	private class mGOACMainActivity2 implements DialogInterface.OnClickListener
	{
		public void onClick(DialogInterface dialog, int which) {
			try
			{
				MobclickAgent.onEvent(mcontxt, "userIgnoreRewardBtn");
				
				Intent intent=new Intent();
				intent.setClass(mcontxt, KC2011.class);
				startActivity(intent);
				KcWelcomeNewRegisterActivity.this.finish();
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * The retry button only dismisses the progress dialog and records action 1002 with a timestamp
	 * in seconds; it sends nothing to the server, so the user must press register again.
	 */
	private class mGORegister implements DialogInterface.OnClickListener
	{
		public void onClick(DialogInterface dialog, int which) {
			if (mProgress!=null){
				mProgress.dismiss();
			}
			MobclickAgent.onEvent(mcontxt, "userGetRewardAgainBtn");
			
			Long startTime = System.currentTimeMillis();			
			Resource.appendJsonAction(Resource.action_1002,startTime/1000);
			
		}
	}
	public void registerFailure(String message)
	{
		// Two-button dialog: the first button retries through mGORegister, and the second goes to
		// KC2011 through mGOACMainActivity2.
		Util.showMessageDialog(R.string.welcome_main_registerfailure_title, message, 0, new mGORegister(), new mGOACMainActivity2(),mcontxt, "重新领取", "开始体验");
	}
	

	public void registerOldUser(String message)
	{
		
		Util.showMessageDialog(R.string.welcome_main_olduser_title, message, 0, new mGOACMainActivity1(),mcontxt, getResources().getString(R.string.welcome_main_registersucc_gologin));

	}



	public String getPhoneNumber() {
		// the caller must hold the READ_PHONE_STATE permission
		Log.i(TAG, "ServiceRegister.getPhoneNumber()...");
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		// Returns what TelephonyManager reports, which may be null or the placeholder number, so
		// callers check both.
		return tm.getLine1Number();
	}
	
	
	/**
	 * Packs the text under the key "msg", which the three register-result cases of mHandler read
	 * back.
	 */
	private void sendShowDialogMessage(int messageId, String msg) {
		Message message = mHandler.obtainMessage();
		message.what = messageId;
		Bundle bundle = new Bundle();
		bundle.putString("msg", msg);
		message.setData(bundle);
		mHandler.sendMessage(message);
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

	
	 /**
     * initial handler
     */
	boolean result=true;
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there even
	 * when worker threads send the messages.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A screen already left shows no more dialogs.
			if (isFinishing())
				return;
			switch (msg.what) {
			// A progress dialog left over from an earlier press is dismissed first, so only one is
			// ever held in mProgress.
			case MSG_SHOW_DIALOG:{
				if (mProgress != null) {
					mProgress.dismiss();
				}
				mProgress = new ProgressDialog(mcontxt);
				mProgress.setMessage("正在领取话费，请稍候...");
				mProgress.show();
				
				
				final UserInfo mUserInfo=new UserInfo();
				mUserInfo.loadUserInfo(mcontxt);
				
				// poll up to 20 seconds for the account to appear
				new Thread(new Runnable(){
					
					@Override
					public void run() {
						// Checks the account once a second, stopping early when it appears; for
						// example, an account stored after 3 seconds ends the loop at about the
						// fourth check, and with no account the loop ends after about 20 checks.
						Long nowTime=System.currentTimeMillis();
						while((System.currentTimeMillis()-nowTime)<20000)
						{
							if(mUserInfo.hasAccount(mcontxt))
							{
								break;
							}
							try 
							{
								Thread.sleep(1000);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}
						
						// The account is checked again after the loop, so a timeout gives the
						// failure message and an early break gives the success or old-user
						// message.
						if(mUserInfo.hasAccount(mcontxt)&&Resource.loginmsg!=null&&Resource.loginmsg.trim().length()>0)
						{
							sendShowDialogMessage(MSG_ID_REGISTERSUCC, Resource.loginmsg);					
						}
						else if(mUserInfo.hasAccount(mcontxt))
						{
							sendShowDialogMessage(MSG_ID_REGISTEROLDUSER, getResources().getString(R.string.welcome_main_olduser));
						}
						else
						{
							sendShowDialogMessage(MSG_ID_REGISTERFAILURE, getResources().getString(R.string.welcome_main_registerfailure));
						}					
					}
					}).start();
			
				
				break;
			}
			// Plain notice dialog showing msgString; its only button closes it.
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
			case MSG_ID_REGISTERFAILURE:
				if (mProgress != null) {
					mProgress.dismiss();
				}
					registerFailure(msg.getData().getString("msg"));		
			break;
			case MSG_ID_REGISTEROLDUSER:
				if (mProgress != null) {
					mProgress.dismiss();
				}
					registerOldUser(msg.getData().getString("msg"));
			break;
			case MSG_ID_REGISTERSUCC:
				if (mProgress != null) {
					mProgress.dismiss();
				}
		        // isGetAccount checks the account and loginmsg again before it shows the success
		        // dialog, so if they are no longer there this message shows nothing.
		        isGetAccount();
			break;
		}
			
	  }
		
	};
	
	/** 
	 * instance feature: check the phone number input and launch the registration request
	 **/
	
	
	private View.OnClickListener mRegisterListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(mcontxt, "userGetRewardBtn");	
			
			new Thread(new Runnable() {	
				// Read when the Runnable is built, which happens inside onClick on the main
				// thread, so the worker never touches the EditText itself.
				String phonenumber =mEditText_newnumber.getText().toString();
				@Override
				public void run() {	
					Long startTime = System.currentTimeMillis();					
					Resource.appendJsonAction(Resource.action_1002,startTime/1000);
					Message msg=new Message();
					// Only the length is required here: with 11 or more characters the number is
					// submitted whether or not checkPhone accepts it, and checkPhone changes only
					// which analytics event is recorded.
					if (phonenumber!=null&&phonenumber.length()>=11)
					{
						msg.what=MSG_SHOW_DIALOG;
						
						if (Util.checkPhone(phonenumber))
						{
							MobclickAgent.onEvent(mcontxt, "userRightPhoneInputTimes");
						}
						else 
						{
							MobclickAgent.onEvent(mcontxt, "userWrongPhoneInputTimes");
						}
						// The progress dialog and account polling start before the service and the
						// HTTP call, so the 20-second poll runs while the request is still in
						// progress.
						mHandler.sendMessage(msg);
						startService(new Intent("com.dordeza.succeed_register"));
						final HttpTools mleon = new HttpTools();
					
						JSONObject jsonObj = mleon.Register(mcontxt,phonenumber,mleon.isWifi(mcontxt));
						// Records action 2003 with the time from the click to the server reply in
						// milliseconds, for example 1500 for a reply that takes 1.5 seconds.
						Resource.appendJsonAction(Resource.action_2003, System.currentTimeMillis() - startTime);

						// The reply's result code is only logged; which dialog the user sees comes
						// only from the account polling started by MSG_SHOW_DIALOG.
						if (jsonObj != null) {
							MobclickAgent.onEvent(mcontxt, "usersubmitMobileSuccess");
							int callOK = JsonTool.GetIntegerFromJSON(jsonObj,"result");
							Log.i(TAG,"in the SplashActivity.DoJobs(),callOK:" + callOK);
						} 
						
						
					}
					else 
					{
						
						MobclickAgent
								.onEvent(mcontxt, "userWrongPhoneInputTimes");	
					   // Input shorter than 11 characters, including an empty field, gets this
					   // prompt and no request is sent.
					   msgString="请输入新手机号";
					   msg.what=MSG_SHOWOK;
					  
					   mHandler.sendMessage(msg);
					}
					
				} // end thread
			}).start();
		}
	};
	/**
	 * go back up activity
	 */
	private View.OnClickListener mReturnUpActivity=new View.OnClickListener
	() {
	public void onClick(View v){
		MobclickAgent.onEvent(mcontxt, "userGetRewardReturnTimes");	
		KcWelcomeNewRegisterActivity.this.finish();
		}};
	/**
	 * go login activity
	 */
	private View.OnClickListener mGoLoginActivity=new View.OnClickListener
	() {
	
		public void onClick(View v) {
			try
			{
				MobclickAgent.onEvent(mcontxt, "userRewardTurnToLoginTimes");
				
				UserInfo mUserInfo=new UserInfo();
				mUserInfo.loadUserInfo(mcontxt);
				Intent intent=new Intent();
			    // Passes the stored account id and password to the login screen; this screen stays
			    // open under it.
			    intent.putExtra("userid", mUserInfo.id_of_kc);
			    intent.putExtra("pwd", mUserInfo.password_of_kc);
				intent.setClass(mcontxt, KcWelcomeNewLoginActivity.class);
			    startActivity(intent);
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}};

		
	@Override
	protected void onDestroy()
	{
		// Releases the receiver that was registered in onCreate before the activity is destroyed.
		if(closethis_activity!=null)
		{
			this.unregisterReceiver(closethis_activity);
		}
		super.onDestroy();
	}
	
	/**
	 * 重新监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
		{
			// Records the back press and finishes here; the key is still passed to super, so
			// default back handling also runs.
			if ( (event.getKeyCode() == KeyEvent.KEYCODE_BACK) ) {
				MobclickAgent.onEvent(mcontxt, "userGetRewardAndroidReturnTimes");
				KcWelcomeNewRegisterActivity.this.finish();
			}
			return super.onKeyDown(keyCode, event);
		}
	
	

	
}
