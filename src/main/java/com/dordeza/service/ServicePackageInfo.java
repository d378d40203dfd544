/*
 * Reuses the login layout as a read-only notice. It hides the title, account and password fields,
 * login button and registration hint, and shows the service_cause text. The register button is
 * relabelled as an acknowledge button that closes the screen. No data is loaded or sent.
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

public class ServicePackageInfo extends Activity{
	private TextView mTextView_title;
	private LinearLayout mLinearLayout1;
	private EditText mEditText_acount;
	private EditText mEditText_pwd;
	private TextView mTextView_tips;
	private TextView mTextView_showinforegister;
	private Button mLogin;
	private Button mRegister;
	Context mcontext=this;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.login);
		mTextView_title = (TextView) findViewById(R.id.titile);
		mTextView_title.setVisibility(View.GONE);
		mTextView_tips =(TextView)findViewById(R.id.tips);
		// The two trailing newlines add blank lines after the notice text, before the button below
		// it.
		String mtips=getResources().getString(R.string.service_cause)+"\n\n";
		mTextView_tips.setText(mtips);
		mLinearLayout1=(LinearLayout)findViewById(R.id.sublistacountpwd);
		// GONE removes the whole container from layout; the fields inside it are also hidden one
		// by one below.
		mLinearLayout1.setVisibility(View.GONE);
		mLogin=(Button)findViewById(R.id.e_login);
		mEditText_acount = (EditText) findViewById(R.id.e_acount);
		mEditText_pwd = (EditText) findViewById(R.id.e_pwd);
		mLogin.setVisibility(View.GONE);
		mEditText_acount.setVisibility(View.GONE);
		mEditText_pwd.setVisibility(View.GONE);
		mTextView_showinforegister = (TextView) findViewById(R.id.v_showinforegister);
		mTextView_showinforegister.setVisibility(View.GONE);
		mRegister = (Button) findViewById(R.id.e_register);
		mRegister.setText("我知道了");
		mRegister.setVisibility(View.VISIBLE);
		// finish returns to the screen that started this one, and no result is set.
		mRegister.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}
}
