/*
 * Shows a referral screen whose one button opens the contact picker, but first checks that a
 * stored user id exists. onCreate fills the layout's fixed texts, wires the button to
 * recommendMethod, then loads UserInfo. If the id is null or shorter than two characters, a dialog
 * sends the user to KClogin and closes this screen. It does so whether the dialog is confirmed or
 * cancelled.
 */
package com.dordeza.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeza.KClogin;
import com.dordeza.R;
import com.dordeza.makemoney.KcContactsSelectMainActivity;
import com.dordeza.tools.UserInfo;

public class KcMakeMoneyActivity extends Activity{
	Context mContext = this;
	String TAG = "makeMoney";
	TextView mCurrentTabView;
	LinearLayout SignInButton_layout;
	TextView SignContentView;
	TextView FavourateContentView;
	TextView TotalGive;
	Button SignInButton;
	TextView SigninNoticeView;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, since Android rejects window
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kc_makemoney);
		mCurrentTabView = (TextView) findViewById(R.id.sys_title_txt);
		mCurrentTabView.setText("推荐好友");
		SignInButton_layout = (LinearLayout) findViewById(R.id.SignInButton_layout);
		SigninNoticeView = (TextView) findViewById(R.id.SigninNoticeView);
		SigninNoticeView.setText("推荐好友成功\n即有机会获得最高5元/人奖励!");
		SignContentView = (TextView) findViewById(R.id.SignContentView);
		SignContentView.setText("温馨提示:\n\n" + getResources().getString(R.string.makemoney_prompt));
		FavourateContentView = (TextView) findViewById(R.id.FavourateContentView);
		TotalGive = (TextView) findViewById(R.id.TotalGive);
		
		FavourateContentView.setText("注:对方需通过邀请地址注册，登录软件后算推荐成功.");
		// The registration note is given its text but hidden, so it takes no layout space unless
		// it is made visible later.
		FavourateContentView.setVisibility(View.GONE);
		SignInButton = (Button) findViewById(R.id.SignInButton);
		SignInButton.setText("立即推荐");
		SignInButton.setOnClickListener(recommendMethod);
		
		UserInfo mUserInfo = new UserInfo();
		// The button is already wired before this check, so its listener exists even while the
		// login dialog is showing.
		mUserInfo.loadUserInfo(mContext);
		
		// Not logged in: ask the user to log in first
		if(mUserInfo.id_of_kc==null || mUserInfo.id_of_kc.length()<2){
			new AlertDialog.Builder(mContext).setTitle(R.string.title_tip).setMessage("推荐好友请先登录!")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					Intent intent = new Intent();
					// The login intent carries this Activity's Class object under the extra
					// "class". FLAG_ACTIVITY_SINGLE_TOP reuses a KClogin that is already on top of
					// the stack instead of starting another.
					intent.putExtra("class", KcMakeMoneyActivity.class);
					intent.setClass(mContext, KClogin.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					mContext.startActivity(intent);
					// Finishing here removes the referral screen, so going back from login does
					// not return to it without a logged-in id.
					finish();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Intent intent = new Intent();
					intent.putExtra("class", KcMakeMoneyActivity.class);
					intent.setClass(mContext, KClogin.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					mContext.startActivity(intent);
					finish();
				}
			}).create().show();
		}
	}
    
	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}
	
	private View.OnClickListener recommendMethod = new View.OnClickListener(){
		public void onClick(View arg0) {
			// Uses an explicit intent with no extras; this screen stays on the back stack under
			// the picker.
			Intent intent = new Intent();
			intent.setClass(mContext, KcContactsSelectMainActivity.class);
			startActivity(intent);
		}
	};
}
