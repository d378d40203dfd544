/*
 * Password change screen for a logged-in user. onCreate builds the form, links to the
 * forgot-password screen and sends users with no stored login to the login screen. A click
 * validates the three fields in order, then shows a progress dialog and starts a worker thread.
 * The worker calls HttpTools.updatePwd with the stored id and the typed passwords, and sets
 * msgString from the reply. On result 0 it also saves the new password locally, then posts message
 * 0 to mHandler, which shows msgString in a CustomToast.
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
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeza.KClogin;
import com.dordeza.R;
import com.dordeza.json.JSONException;
import com.dordeza.json.JSONObject;
import com.dordeza.tools.HttpTools;
import com.dordeza.tools.UserInfo;
import com.dordeza.ui.CustomToast;
import com.dordeza.util.Log;

public class UpdatePwdActivity extends Activity {
	Context mContext=this;
	TextView mCurrentTabView;
	Button updatePwdButton;
	EditText oldPwd;
	EditText newPwd;
	EditText t_newpwd;
	TextView forgetpwd;
	TextView updatepwd_showid;
	String TAG="sign_in";
	ProgressDialog mProgress;
	CustomToast mToast;
	String msgString="请求失败,稍后再试!";
	private final int MSG_SHOW_DIALOG=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_pwd);
		mCurrentTabView=(TextView)findViewById(R.id.sys_title_txt);
		mCurrentTabView.setText("修改密码");
		forgetpwd=(TextView)findViewById(R.id.forget_pwd);
		// Html.fromHtml renders the text underlined so it reads as a link.
		forgetpwd.setText(Html.fromHtml("<u>忘记密码?</u>"));
		forgetpwd.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent =new Intent();
				intent.setClass(mContext,ServiceGetPwd.class);
				startActivity(intent);
			}
		});
		
		oldPwd=(EditText)findViewById(R.id.oldpwd);
		newPwd=(EditText)findViewById(R.id.newpwd);
		t_newpwd=(EditText)findViewById(R.id.t_newpwd);
		
		updatePwdButton=(Button)findViewById(R.id.updatePwdButton);
		updatePwdButton.setOnClickListener(updatePwdMethod);
		//判断用户是否登录
		UserInfo mUserInfo=new UserInfo();
		mUserInfo.loadUserInfo(mContext);
		// Same gate as the sign-in screen: an id under two characters counts as logged out. OK or
		// cancel both open KClogin with this class in the "class" extra and finish.
		if(mUserInfo.id_of_kc==null ||mUserInfo.id_of_kc.length()<2){
			//提醒用户让登录
			new AlertDialog.Builder(mContext)   
            .setTitle(R.string.lb_alter)   
            .setMessage("修改密码请先登录!")   
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {   
                @Override   
                public void onClick(DialogInterface dialog, int which) {   
                   Intent intent=new Intent();
                   intent.putExtra("class", UpdatePwdActivity.class);
                   intent.setClass(mContext,KClogin.class);
                   intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                   mContext.startActivity(intent);
                   finish();
                }   
            }) 
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
        		 public void onCancel(DialogInterface dialog) {
  				 Intent intent=new Intent();
				 intent.putExtra("class", UpdatePwdActivity.class);
                 intent.setClass(mContext,KClogin.class);
                 intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                 mContext.startActivity(intent);
				 finish();
  				}
  				})
            .create().show();
			
				}
		
		// Created at the end of onCreate, before any click can reach the listener or the handler
		// that use it.
		mToast=new CustomToast(this);
	}
	
	//修改密码方法
	String old_pwd="";
	String new_pwd="";
	String t_new_pwd="";
	private View.OnClickListener updatePwdMethod = new Button.OnClickListener(){
	public void onClick(View v) {
		old_pwd=oldPwd.getText().toString();
		new_pwd=newPwd.getText().toString();
		t_new_pwd=t_newpwd.getText().toString();
		// Logs only the two lengths, for example "6=6".
		Log.i("dd",new_pwd.length()+"="+t_new_pwd.length());
		// Checks run in order and stop at the first failure, each with its own toast. For example,
		// old "a", new "b" and an empty confirmation give the re-enter prompt. A request starts
		// only when all four checks pass.
		if(old_pwd.length()==0)
			mToast.show("旧密码不能为空! ", Toast.LENGTH_SHORT);
		else{
			if(new_pwd.length()==0)
				mToast.show("新密码不能为空! ", Toast.LENGTH_SHORT);
			else{
				if(t_new_pwd.length()==0)
					mToast.show("请再次输入新密码! ", Toast.LENGTH_SHORT);
				else{
					// Compared exactly with equals, so case and spaces matter.
					if (!new_pwd.equals(t_new_pwd))
						mToast.show("两次输入的密码不一致，请重新输入! ", Toast.LENGTH_SHORT);
					else{
						//开始修改密码
						   mProgress = new ProgressDialog(mContext);
						   mProgress.setMessage("正在修改密码,请稍候...");
						   mProgress.show();		
				//开辟新的线程,处理修改密码响应时间长的问题
				new Thread(new Runnable(){
					@Override
					public void run() {	
						Message msg=new Message();
						HttpTools mleon = new HttpTools();
						JSONObject jObj = null;
						UserInfo mUserInfo=new UserInfo();
						mUserInfo.loadUserInfo(mContext);
						// The id comes from the stored user info; both passwords come from the
						// form.
						jObj = mleon.updatePwd(mUserInfo.id_of_kc,old_pwd,new_pwd, mleon.isWifi(mContext));			
							// Dismissed as soon as the call returns, before the reply is read.
							mProgress.dismiss();
							if(jObj!=null){
								Log.i(TAG, jObj.toString());
			 					//修改密码
								try {
									// The reason text is shown whatever the result code. A missing
									// reason or a parse error gives the network hint instead.
									Object gObjtemp=jObj.get("reason");
									if(gObjtemp!=null){	
										msgString=gObjtemp.toString(); 
									}else{
										msgString="未知错误,请确保手机能访问网络！";
									}
								} catch (JSONException e) {
									msgString="未知错误,请确保手机能访问网络！";
									e.printStackTrace();
								}
								try {
									// When the result is 0, the new password is stored
									// in UserInfo so later requests use it.
									Object gObjtemp=jObj.get("result");
									if(gObjtemp!=null&&"0".equals(gObjtemp.toString())){	
										mUserInfo.password_of_kc=new_pwd;
										mUserInfo.saveUserInfo(mContext);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							else
								msgString="未知错误,请确保手机能访问网络！";
							    // Sent in every case, so each request ends in one toast.
							    msg.what = 0;
								mHandler.sendMessage(msg);
						}
				}).start();
						//结束修改密码
					}
				}
			}
		}
	  }
	};
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mToast.cancel();
				mToast.show(msgString, Toast.LENGTH_SHORT);
				break;

			default:
				break;
			}
		}
	};
}
