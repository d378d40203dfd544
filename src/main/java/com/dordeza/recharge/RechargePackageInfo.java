/*
 * Reuses the login layout as a read-only notice page. It hides the title, the account and password
 * inputs, the login button and the register hint, then puts the recharge explanation in the tips
 * view. The register button is relabelled as an acknowledgment that closes the page.
 */
package com.dordeza.recharge;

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

public class RechargePackageInfo extends Activity {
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
		// Every id looked up below must exist in this shared layout, or findViewById returns null
		// and the next call throws.
		setContentView(R.layout.login);
		
		mTextView_title    = (TextView)findViewById(R.id.titile);
		// The text is set but the view is hidden on the next line, so it never shows.
		mTextView_title.setText("充值说明");
		mTextView_title.setVisibility(View.GONE);
		
		

		mTextView_tips  =(TextView)findViewById(R.id.tips);
		mTextView_tips.setText(this.getString(R.string.recharge_cause));
		
		mLinearLayout1     =(LinearLayout)findViewById(R.id.sublistacountpwd);
		// Hides the container of the account and password rows; the inputs inside it are also
		// hidden one by one below.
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
		// The only visible control; its default register label is replaced with an acknowledgment
		// label.
		mRegister.setVisibility(View.VISIBLE);
		mRegister.setText("我知道了");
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
