/*
 * Daily sign-in screen. onCreate fills the header, explanation and latest price text, and sends a
 * user with no stored login to the login screen. A click shows a progress dialog and starts a
 * worker thread that loads the stored credentials, calls HttpTools.onlineSignIn and copies parts
 * of the JSON reply into fields. The worker then posts an empty message to mHandler, which shows
 * either the sign-in result or the failure text in msgString. The fields sign_result,
 * sign_count_info and msgString are shared between the worker and the main thread.
 */
package com.dordeza.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeza.KClogin;
import com.dordeza.R;
import com.dordeza.json.JSONException;
import com.dordeza.json.JSONObject;
import com.dordeza.settings.Resource;
import com.dordeza.tools.HttpTools;
import com.dordeza.tools.UserInfo;
import com.dordeza.util.Log;

import org.ilandroid.sky.util.Util;

/**
 *每日签到
 *签到消息多于两个字，就显示返回结果
 *否则显示失败提示
 */
public class ServiceSignIn extends Activity {
	Context mContext=this;
	TextView mCurrentTabView;
	Button SignInButton;
	LinearLayout SignInButton_layout;
	TextView SignContentView;
	TextView SigninNoticeView;
	TextView TotalGive;
	TextView FavourateContentView;
	String TAG="sign_in";
	ProgressDialog mProgress;
	String msgString="签到失败,请稍后再试!";
	private static int MSG_SHOW=0;
	private final int MSG_SHOW_DIALOG=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sign_in);
		mCurrentTabView=(TextView)findViewById(R.id.sys_title_txt);
		mCurrentTabView.setText("每日签到");
		SignInButton_layout=(LinearLayout)findViewById(R.id.SignInButton_layout);
		SigninNoticeView=(TextView)findViewById(R.id.SigninNoticeView);
		// Resource texts replace the layout's text only when non-empty, so the layout defaults
		// stay until the server has supplied them.
		if(Resource.sign_header.length()>0)
			SigninNoticeView.setText(Resource.sign_header);
		//服务器返回,设置签到说明
		SignContentView=(TextView)findViewById(R.id.SignContentView);
		if(Resource.sign_explain.length()>0)
		SignContentView.setText(Resource.sign_explain);
		FavourateContentView=(TextView)findViewById(R.id.FavourateContentView);
		TotalGive=(TextView)findViewById(R.id.TotalGive);
		
		//获取最新的折扣信息
		String payInfo=Util.getPriceInfo(mContext);
		// An empty price string shows a fixed resource text; any other string is shown after a
		// prefix.
		if("".equals(payInfo))
			FavourateContentView.setText(R.string.directcharge_new);
		else
			FavourateContentView.setText("最新优惠:\n"+payInfo);
		SignInButton=(Button)findViewById(R.id.SignInButton);
		SignInButton.setOnClickListener(getSignInMethod);
		//判断用户是否登录
		UserInfo mUserInfo=new UserInfo();
		mUserInfo.loadUserInfo(mContext);
		Long startTime=System.currentTimeMillis();
		//进行自定义动作的打点
		Resource.appendJsonAction(Resource.action_1121, System.currentTimeMillis()-startTime);
		// Ids shorter than two characters count as logged out. Both the OK button and cancelling
		// the dialog open KClogin with this class as the "class" extra and then finish this
		// screen, so the user cannot stay here without logging in.
		if(mUserInfo.id_of_kc==null || mUserInfo.id_of_kc.length()<2){
			//提醒用户让登录
			new AlertDialog.Builder(mContext)   
            .setTitle(R.string.lb_alter)   
            .setMessage("每日签到请先登录!")   
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {   
                @Override   
                public void onClick(DialogInterface dialog, int which) {   
                   Intent intent=new Intent();
                   intent.putExtra("class", ServiceSignIn.class);
                   intent.setClass(mContext,KClogin.class);
                   intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                   mContext.startActivity(intent);
                   finish();
                }   
            }) 
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
        		 public void onCancel(DialogInterface dialog) {
  				 Intent intent=new Intent();
				 intent.putExtra("class", ServiceSignIn.class);
                 intent.setClass(mContext,KClogin.class);
                 intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                 mContext.startActivity(intent);
				 finish();
  				}
  				})
            .create().show();
			
				}
	}
	
	//获取签到方法
	String sign_result="";
	String sign_count="";
	String sign_count_info="";
	private View.OnClickListener getSignInMethod = new Button.OnClickListener(){
	public void onClick(View v) {
	   // A new ProgressDialog is created on each click, and the worker dismisses it once the call
	   // returns.
	   mProgress = new ProgressDialog(mContext);
	   mProgress.setMessage("正在签到，请稍候...");
	   mProgress.show();		
		//开辟新的线程,处理签到响应时间长的问题
		new Thread(new Runnable(){
			@Override
			public void run() {	
				Long startTime=System.currentTimeMillis();
				HttpTools mleon = new HttpTools();
				JSONObject jObj = null;
				UserInfo mUserInfo=new UserInfo();
				// Credentials are reloaded from storage on each click, so a login done after
				// onCreate is used.
				mUserInfo.loadUserInfo(mContext);
				Message msg=new Message();
					jObj = mleon.onlineSignIn(mUserInfo.id_of_kc,mUserInfo.password_of_kc, mleon.isWifi(mContext));		
					//进行自定义动作的打点
    				Resource.appendJsonAction(Resource.action_1122, System.currentTimeMillis()-startTime);
					// Dismissed before parsing, whether or not a reply came back.
					mProgress.dismiss();
					if(jObj!=null){
						Log.i(TAG, jObj.toString());
						Object gObjtemp =null;
						try {
							gObjtemp=jObj.get("result");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A reply without "result" leaves the fields unchanged. The handler then
						// shows msgString unless an earlier click already set sign_result.
						if(gObjtemp!=null){
							int callOK=Integer.valueOf(gObjtemp.toString()); 
							switch(callOK){
							// Results 0 and 1 both count as a reply carrying sign-in data.
							case 0:
							case 1:
								try {
									gObjtemp=jObj.get("sign_result");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if(gObjtemp!=null){
									sign_result=gObjtemp.toString(); 
								}
								try {
									gObjtemp=jObj.get("sign_count");
								if(gObjtemp!=null){
									// The count goes on a new line: a sign_result of "done" and a
									// count of 3 give "done\n3".
									sign_result=sign_result+"\n"+gObjtemp.toString(); 
								}
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									gObjtemp=jObj.get("sign_count_info");
								} catch (JSONException e) {
									gObjtemp=null;
									e.printStackTrace();
								}
								if(gObjtemp!=null){
									sign_count_info=gObjtemp.toString(); 
								}
								break;
							// Any other code only copies the server's reason into msgString and
							// leaves sign_result unchanged.
							default:
								try {
									gObjtemp=jObj.get("reason");
								} catch (JSONException e) {
									gObjtemp=null;
									e.printStackTrace();
								}
								if(gObjtemp!=null){	
									msgString=gObjtemp.toString(); 
								}
								break;
							}					
					}
					}
						// Sent whatever happened, including a null reply, so the progress dialog
						// is always followed by a text update.
						mHandler.sendMessage(msg);
				}
		}).start();
		}
	};	
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Success is judged by length alone. "OK\n3" (four characters) counts as success,
			// while "OK" (two) or an empty result shows msgString instead.
			if(sign_result.length()>2){
			SigninNoticeView.setText(sign_result);
			// Hiding the button layout after success stops a second sign-in from being started on
			// this screen.
			SignInButton_layout.setVisibility(View.GONE);
			// The total line is shown only when it has more than two characters, followed by two
			// blank lines.
			if(sign_count_info.length()>2){
				TotalGive.setText(sign_count_info+"\n\n");
				TotalGive.setVisibility(View.VISIBLE);
			}
			}
			else
				SigninNoticeView.setText(msgString);
		}
	};
}
