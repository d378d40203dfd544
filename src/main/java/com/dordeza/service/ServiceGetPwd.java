/*
 * Reuses the login layout as a password-retrieval form, leaving only the phone number field and a
 * retrieve button visible. Pressing the button starts a worker thread that checks the number,
 * calls HttpTools.GetPwdBack and stores the text to show in msgString. The thread then posts
 * MSG_SHOW_DIALOG to mHandler, which shows msgString in an alert on the UI thread. msgString is
 * the only data passed from worker to handler, so it must be set before the message is sent.
 */
package com.dordeza.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dordeza.R;
import com.dordeza.json.JSONException;
import com.dordeza.json.JSONObject;
import com.dordeza.settings.Resource;
import com.dordeza.tools.HttpTools;
import com.dordeza.util.CustomLog;

public class ServiceGetPwd extends Activity{
	private TextView mTextView_title;
	private TextView mTextView_acount;
	private TextView mTextView_pwd;
	private EditText mEditText_newnumber;
	private EditText mEditText_pwd;

	private Button mGetPwdBack; 
	private Button mComfirmRebind;
	private EditText mEditText_code;

	
	private TextView mTextView_recomand;
	Context mcontxt=this;
    /**
     * The only message code mHandler acts on; any other code is ignored.
     */
    private final int MSG_SHOW_DIALOG=0;
    private String msgString = null;
    String TAG = "ServiceGetPwd";
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The rest of onCreate adapts the login layout by hiding the password, validation and
		// register views and relabelling the login button.
		setContentView(R.layout.login);
		mTextView_title = (TextView) findViewById(R.id.titile);
		
		mTextView_title = (TextView)findViewById(R.id.tips);
		mTextView_title.setVisibility(View.GONE);
		
		mTextView_acount = (TextView) findViewById(R.id.v_acount);
		mTextView_acount.setText("请输入您的手机号码： ");
		mTextView_acount.setVisibility(View.VISIBLE);
		
		mEditText_newnumber = (EditText) findViewById(R.id.e_acount);
		mEditText_newnumber.setVisibility(View.VISIBLE);

		
		mTextView_pwd = (TextView) findViewById(R.id.v_password);
		mTextView_pwd.setVisibility(View.GONE);
		
		mEditText_pwd = (EditText) findViewById(R.id.e_pwd);
		mEditText_pwd.setVisibility(View.GONE);



		mGetPwdBack = (Button) findViewById(R.id.e_login);
		mGetPwdBack.setVisibility(View.VISIBLE);
		mGetPwdBack.setText("取回密码");
		mGetPwdBack.setOnClickListener(mGetPwdBackListener);


		
		mTextView_recomand = (TextView) findViewById(R.id.v_showinforegister);
		mTextView_recomand.setText(getResources().getString(R.string.login_show_registerinfo));
		mTextView_recomand.setVisibility(View.VISIBLE);
		
		mEditText_code = (EditText) findViewById(R.id.e_validate);
		mEditText_code.setVisibility(View.GONE);
		mComfirmRebind = (Button) findViewById(R.id.e_register);
		mComfirmRebind.setVisibility(View.GONE);

	}
	
	/**
	 * Created as a field while the activity is constructed on the main thread, so it binds to the
	 * main Looper and handleMessage runs where dialogs may be shown.
	 */
	Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg){
        	switch(msg.what){
        	case MSG_SHOW_DIALOG:
        		new AlertDialog.Builder(mcontxt).setTitle(R.string.title_tip).setMessage(msgString)
    			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface arg0, int arg1) {
    					
    				}
    			}).show();
        		break;
        	}
        }
    };
    
    
	// Requests the password for the entered number off the UI thread and shows the server's reason
	private View.OnClickListener mGetPwdBackListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			
			new Thread(new Runnable() {
				// The number is read when the Runnable is built, inside onClick on the UI thread,
				// so the worker thread never touches the EditText.
				String phonenumber = mEditText_newnumber.getText().toString();
				@Override
				public void run() {
					
					Long startTime = System.currentTimeMillis();
					// Logged right after startTime is taken, so its elapsed value is about zero;
					// action_2102 later records how long the request took.
					Resource.appendJsonAction(Resource.action_1101, (System.currentTimeMillis()-startTime));
					
					Message msg=new Message();
					
					// A number shorter than five characters, such as "1234", gets a prompt dialog
					// and no network request.
					if( phonenumber==null || phonenumber.length()<5 ){
						msgString = "请输入新手机号";
						msg.what=MSG_SHOW_DIALOG;
		                mHandler.sendMessage(msg);
	                	 return;
					}
			          
			            HttpTools mleon = new HttpTools();

			            // Default message: if the call returns null or the response has no
			            // "reason", this failure text is what the dialog shows.
			            msgString=Resource.reeaon_fail;
			                    	
			                    	JSONObject getObj = mleon.GetPwdBack(phonenumber,mleon.isWifi(mcontxt));

			        			    Resource.appendJsonAction(Resource.action_2102, (System.currentTimeMillis()-startTime));

					                // Starts at 1, so a null "result" value takes the default
					                // branch; a result of "0" selects case 0.
					                int callOK=1;
			                    	Object gObjtemp;
			                    	if(getObj!=null){
			                    		try {
			            					gObjtemp = getObj.get("result");
			            					if(gObjtemp!=null)
			            						callOK = Integer.valueOf((gObjtemp.toString()));
			                    		
			                    		// Both branches copy the server's "reason" into msgString
			                    		// when present. Success and failure therefore differ only
			                    		// in the code value, not in what the user sees.
			                    		switch(callOK){
						                    case 0:

						                    	try{
						                    		gObjtemp = getObj.get("reason");
	        										if(gObjtemp!=null){
	        											msgString = gObjtemp.toString();
	        											CustomLog.i(TAG, "reason:" + msgString);
	        										}
						                    	}
						                    	catch(Exception e){
						                    		msgString=Resource.reeaon_fail;
						                    		e.printStackTrace();
						                    	}
						                    	break;
						                        
						                    default:

						                    	try{
						                    		gObjtemp = getObj.get("reason");
	        										if(gObjtemp!=null){
	        											msgString = gObjtemp.toString();
	        											CustomLog.i(TAG, "reason:" + msgString);
	        										}
						                    	}
						                    	catch(Exception e){
						                    		msgString=Resource.reeaon_fail;
						                    		e.printStackTrace();
						                    	}
						                    break;
			                    		}
			            				} catch (JSONException e) {
			            					e.printStackTrace();
			            				}
			                    	}
			                    
			                    // Reached on every path past the length check, including a null
			                    // response, so the user always gets a dialog.
			                    msg.what=MSG_SHOW_DIALOG;
			                    mHandler.sendMessage(msg);
				}
			}).start();
		}
	};
}
