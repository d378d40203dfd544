/*
 * Registers a phone number with the server from a screen that reuses the login layout. onCreate
 * shows only the number field, prefilled from the SIM when possible, and a register button. A
 * click starts a worker thread that checks the number, starts a service, calls HttpTools.Register
 * and picks the dialog text from the reply. The worker writes that text into msgString and then
 * posts MSG_SHOW_DIALOG to mHandler. mHandler shows the text in an alert on the main thread.
 */
package com.dordeza.service;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.TextView;

import com.dordeza.R;
import com.dordeza.json.JSONObject;
import com.dordeza.settings.Resource;
import com.dordeza.tools.HttpTools;
import com.dordeza.util.CustomLog;
import com.dordeza.util.Log;

public class ServiceRegister extends Activity{
	Context mcontxt;
	private TextView mTextView_title;
	private TextView mTextView_acount;
	private TextView mTextView_pwd;
	private TextView mTextView_recomand;
	private EditText mEditText_newnumber; 
	private EditText mEditText_pwd; 
	private EditText mEditText_code; 
	private Button mRegisterButton;
	private Button mComfirmRebind;
	//默认手机返回,默认为程序转发的默认值,0000000000,我们要排除此种情况
	private final static String ILLEGAL_PHONE_NUMBER = "0000000000";
	private final static String TAG="ServiceRegister";
	
	Handler mHandler;
	private final int MSG_SHOW_DIALOG=0;
	/**
	 * Shared between two threads: the worker thread sets it and the handler reads it when the
	 * dialog is built. It stays null until the first click.
	 */
	private String msgString=null;
	
	public ServiceRegister(){
		mcontxt=this;
		// Built in the constructor with no Looper argument, so it binds to the thread that
		// constructs the activity, the main thread. The dialog is therefore created there and not
		// on the worker.
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SHOW_DIALOG:
					  AlertDialog dialog = new AlertDialog.Builder(mcontxt)
  					  .setTitle(R.string.title_tip)
  					  .setMessage(msgString)
  					  .setPositiveButton("确定", new DialogInterface.OnClickListener() {
  				        public void onClick(DialogInterface dialog, int which) {
  				        }
  				    })
  				    .show();
					break;
				default:
					break;
				}
			}
			
		};
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		CustomLog.i(TAG, "ServiceRegister.onCreate(Bundle savedInstanceState)...");
		super.onCreate(savedInstanceState);	
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		setContentView(R.layout.login);
		
		mTextView_title=(TextView)findViewById(R.id.titile);
		mTextView_title=(TextView)findViewById(R.id.tips);
		mTextView_title.setVisibility(View.VISIBLE);
		mTextView_title.setText(getResources().getString(R.string.register_oktip));
		
		
		mTextView_acount=(TextView)findViewById(R.id.v_acount);
		mTextView_acount.setText("请输入您的手机号码： ");
		mTextView_acount.setVisibility(View.VISIBLE);
		mEditText_newnumber=(EditText)findViewById(R.id.e_acount);
		mEditText_newnumber.setVisibility(View.VISIBLE);	
		//如果有手机号,自动填充
		if(getPhoneNumber()!=null)
			mEditText_newnumber.setText(getPhoneNumber().equals(ILLEGAL_PHONE_NUMBER)==true?"":getPhoneNumber());
		// The password and verification-code widgets of the shared login layout are hidden, so
		// only the number field and the register button stay visible.
		mTextView_pwd=(TextView)findViewById(R.id.v_password);
		mTextView_pwd.setVisibility(View.GONE);
		mEditText_pwd=(EditText)findViewById(R.id.e_pwd);
		mEditText_pwd.setVisibility(View.GONE);
		mRegisterButton=(Button)findViewById(R.id.e_login);
		mRegisterButton.setVisibility(View.VISIBLE);
		mRegisterButton.setText("立即注册");
		mRegisterButton.setOnClickListener(mRegisterListener);
		mTextView_recomand=(TextView)findViewById(R.id.v_showinforegister);
		mTextView_recomand.setText(getResources().getString(R.string.register_phonetip));
		mTextView_recomand.setVisibility(View.VISIBLE);
		mEditText_code=(EditText)findViewById(R.id.e_validate);
		mEditText_code.setVisibility(View.GONE);
		mComfirmRebind=(Button)findViewById(R.id.e_register);
		mComfirmRebind.setVisibility(View.GONE);
	}
	
	//获取手机号码
	public String getPhoneNumber(){
		CustomLog.i(TAG, "ServiceRegister.getPhoneNumber()...");
		// TelephonyManager is asked again on every call with no caching, so onCreate queries it up
		// to three times.
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE); 
		return tm.getLine1Number();
	}
	private View.OnClickListener mRegisterListener = new View.OnClickListener(){
		public void onClick(View v) {  
			//开辟新的线程,处理注册相应时间长的问题
			new Thread(new Runnable(){
				// Initialised when the Runnable is constructed inside onClick on the UI thread.
				// The number is therefore read from the EditText before the worker starts, not by
				// the worker.
				String phonenumber=mEditText_newnumber.getText().toString();
				@Override
				public void run() {	
					Long startTime=System.currentTimeMillis();
					//进行自定义动作的打点
					Resource.appendJsonAction(Resource.action_1002, System.currentTimeMillis()-startTime);
					Message msg=new Message();
						
						//开始注册
						HttpTools mleon = null;
						JSONObject jObj = null;
						    //先检查手机号码的合法性
						    if(phonenumber !=null && phonenumber.length()>=5){
							try {
								// Starts a service by implicit action before the request, whatever
								// the reply turns out to be.
								startService(new Intent("com.dordeza.succeed_register"));
								mleon = new HttpTools();
								// msgString holds the generic failure text before the request.
								// A "reason" in the reply replaces it, whatever the result, so only
								// an exception or a reply without one shows this text.
								msgString=Resource.reeaon_fail;
								jObj = mleon.Register(ServiceRegister.this,phonenumber,mleon.isWifi(ServiceRegister.this));
								//进行自定义动作的打点
	    						Resource.appendJsonAction(Resource.action_2003, System.currentTimeMillis()-startTime);
								Object gObjtemp =jObj.get("result");
								// A missing "result" counts as 1, which falls to the default
								// branch and reads "reason" the same way.
								int callOK=1;
								if(gObjtemp!=null)
									callOK=Integer.valueOf(gObjtemp.toString()); 
								Log.i(TAG, "in the SplashActivity.DoJobs(),callOK:"+callOK);
								// Case 0 and default share one body, so every numeric result is
								// handled alike: 0, 1 or 7 all show the reply's reason.
								switch(callOK){
								case 0://注册结果,读取原因
								default:
									try {
										gObjtemp =jObj.get("reason");
										if(gObjtemp!=null){					
											msgString=gObjtemp.toString();
											CustomLog.i(TAG,"reason:"+msgString);
										}
									} catch (Exception e) {
										msgString=Resource.reeaon_fail;
										e.printStackTrace();	
									}	
									break;
									}			
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Sent after the try, so a request that throws still ends with exactly
							// one dialog.
							msg.what = MSG_SHOW_DIALOG;
							mHandler.sendMessage(msg);
							}
						    else{
						    	msgString="请输入新手机号";
						    	msg.what = MSG_SHOW_DIALOG;
								mHandler.sendMessage(msg);
						    }
					}
			}).start();
		}
	};
}
