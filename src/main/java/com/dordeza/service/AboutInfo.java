/*
 * Reuses the login layout to show the about text in the tips view, with the same hiding of title,
 * inputs, login button and register hint as the recharge notice. The register button is relabelled
 * as an acknowledgment that finishes the activity.
 */
package com.dordeza.service;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeza.R;

public class AboutInfo extends Activity  {
	private TextView mTextView_title;
	private TextView mTextView_tips;
	private LinearLayout  mLinearLayout1;
	
	private TextView mTextView_showinforegister;
	private EditText mEditText_acount;
	private EditText mEditText_pwd;
	
	private Button mLogin;
	private Button mRegister;
	Context mcontext = this;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Shares its layout with the login and recharge notice screens, so every id below must
		// exist in it.
		setContentView(R.layout.login);
		
		mTextView_title    = (TextView)findViewById(R.id.titile);
		// Hidden without setting any text, since this screen needs no title line.
		mTextView_title.setVisibility(View.GONE);
		

		mTextView_tips  =(TextView)findViewById(R.id.tips);
		mTextView_tips.setText(this.getString(R.string.kcabout));
		
		mLinearLayout1     =(LinearLayout)findViewById(R.id.sublistacountpwd);
		// Hides the account and password block; the inputs inside it are also hidden one by one
		// below.
		mLinearLayout1.setVisibility(View.GONE);
		
		
		mLogin      =(Button)findViewById(R.id.e_login);
		mEditText_acount  =(EditText)findViewById(R.id.e_acount);
		mEditText_pwd     =(EditText)findViewById(R.id.e_pwd);
		
		mLogin.setVisibility(View.GONE);
		mEditText_acount.setVisibility(View.GONE);
		mEditText_pwd.setVisibility(View.GONE);
		
		mTextView_showinforegister   =(TextView)findViewById(R.id.v_showinforegister);
		
		mTextView_showinforegister.setVisibility(View.GONE);
		
		mRegister  = (Button)findViewById(R.id.e_register);
		mRegister.setText("我知道了");
		// Forced visible so the acknowledgment button is the one way off this page besides the
		// back key.
		mRegister.setVisibility(View.VISIBLE);
		//一个注册按钮设置监听
		mRegister.setOnClickListener(
			new View.OnClickListener() {
			public void onClick(View view) {
			// Closes the page and returns to the previous screen with no result.
			finish();
			
			}
		});		
	}
}
