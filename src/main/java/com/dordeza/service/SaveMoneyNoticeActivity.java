/*
 * Shows a savings notice and records two timed actions through Resource: one when the screen is
 * created and one when the user leaves or presses a key. The text comes from
 * Util.getFavourableInfo, with a string resource used when that returns an empty string.
 * startTime, set in onCreate, is the base for both elapsed times.
 */
package com.dordeza.service;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dordeza.R;
import com.dordeza.settings.Resource;
import com.dordeza.util.CustomLog;
import com.dordeza.util.Log;

import org.ilandroid.sky.util.Util;

public class SaveMoneyNoticeActivity extends Activity implements View.OnClickListener{

	private static final String TAG = "SaveMoneyNoticeActivity";
	
	Context mContext = this;

	TextView mFavourableInfoView;
	Button mBackButton;
	Long startTime;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		CustomLog.i(TAG, "Entering SaveMoneyNoticeActivity.onCreate(Bundle savedInstanceState)...");
		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		
		startTime = System.currentTimeMillis();
		// Measured right after startTime is set, so the recorded elapsed time is about zero ms.
		Resource.appendJsonAction(Resource.action_1111, (System.currentTimeMillis()-startTime));
		
		setContentView(R.layout.skycall_savemoney_notice);
		
		mFavourableInfoView = (TextView)this.findViewById(R.id.favourableInfoView);
		String favourableInfoStr = Util.getFavourableInfo(mContext);
		// Written as "".equals so a null return does not throw here; only an exact empty string
		// selects the resource text.
		if( "".equals(favourableInfoStr) ){
			mFavourableInfoView.setText(R.string.skycall_save_money_notice);
		} else {
			mFavourableInfoView.setText(favourableInfoStr);
		}
		
		mBackButton = (Button)this.findViewById(R.id.back1);
		mBackButton.setOnClickListener(this);
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.back1:
				
				Resource.appendJsonAction(Resource.action_2112, (System.currentTimeMillis()-startTime));
				this.finish();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Fires for every key, not only Back, and records action_2112 each time. The key is then
	 * passed on, so Back still closes the screen through the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i( "favourate", "" + (System.currentTimeMillis()-startTime) );
		Resource.appendJsonAction(Resource.action_2112, (System.currentTimeMillis()-startTime));
		return super.onKeyDown(keyCode, event);
	}

}
