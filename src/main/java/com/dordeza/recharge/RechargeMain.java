/*
 * Shows the recharge menu screen, where each of four payment rows opens RechargeAll with an int
 * extra "mmMoneyType" that selects the channel. The offer line is filled from Util.getPriceInfo
 * when the screen is built. It is refilled whenever a "com.payinfoupdate" broadcast arrives,
 * through a receiver registered in onCreate and unregistered in onDestroy. Pressing back asks for
 * confirmation, then sends four close broadcasts, starts a service by action and finishes.
 * Analytics events are logged on resume and on the pay row's click.
 */
package com.dordeza.recharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeza.R;
import com.dordeza.tools.AlixId;
import com.dordeza.tools.UserInfo;
import com.umeng.analytics.MobclickAgent;

import org.ilandroid.sky.util.Util;

public class RechargeMain extends Activity {
	
	/**
	 * Set at construction, so the anonymous listeners and the receiver can use it as their Context
	 * instead of the outer-class reference.
	 */
	private Context mContext = this;
	private TextView mTextView_morepackage;
	private TextView mTextView_favourate;
	/**
	 * Title bar text view; iniInterface writes the screen title into it.
	 */
	TextView mCurrentTabView;
	LinearLayout   charge_mobile_layout;
	LinearLayout   charge_unicom_layout;
	LinearLayout   charge_tele_layout;
	LinearLayout   charge_alipay_layout;
	
	
	TextView       mAccountSettingTextView;
	TextView       maccount_selectsingleTextView;
	TextView       maccount_selectmoneyTextView;
	ImageView      mAccountSettingImageView1;
	ImageView      mAccountSettingImageView2;
	
	ImageView      maccount_selectsingleImageView1;
	ImageView      maccount_selectsingleImageView2;
	
	LinearLayout   account_selectsingle_layout;
	UserInfo       mUserInfo;	
	
	LinearLayout   account_selectmoney_layout;
	
	LinearLayout   charge_netsilver_layout;
	
	ImageView      maccount_selectmoneyImageView1;
	ImageView      maccount_selectmoneyImageView2;
    
	/**
	 * An empty price string means there is no offer, so the default text shows and the offer label
	 * is hidden; a price shows both lines.
	 */
	BroadcastReceiver payinfoupdate = new BroadcastReceiver() { 
		// Re-reads the offer instead of reading the intent, so the broadcast is only a signal; it
		// runs on the main thread after onCreate returns, so the text views are already bound.
		public void onReceive(Context context, Intent intent) {
		    String payInfo = Util.getPriceInfo(mContext );
			if ( "".equals(payInfo ) )
			{
			    mTextView_morepackage.setText(R.string.directcharge_new);
			    mTextView_favourate.setVisibility(View.GONE);
			}
			else
			{
				mTextView_morepackage.setText(payInfo);
				mTextView_morepackage.setVisibility(View.VISIBLE);
				mTextView_favourate.setVisibility(View.VISIBLE);
				
			}
        }
    };
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, otherwise Android throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        setContentView(R.layout.charge_main);
        
        IntentFilter fileFilter;
	    fileFilter = new IntentFilter();
		fileFilter.addAction("com.payinfoupdate");
		// Paired with unregisterReceiver in onDestroy; leaving it registered leaks the receiver
		// when the activity is destroyed.
		registerReceiver(payinfoupdate, fileFilter);
	    
        iniInterface();
        
        return;
    }
    
    /**
     * Binds the four payment rows and sets the first state of the offer lines and title; onCreate
     * calls it after the receiver is registered.
     */
    public void iniInterface()
    {
    	charge_mobile_layout  = (LinearLayout)findViewById(R.id.charge_mobile);
    	// Each row builds an explicit intent to RechargeAll; the rows differ only in the
    	// "mmMoneyType" value (29, 36, 203 or AlixId.RQF_PAY), which RechargeAll reads.
    	charge_mobile_layout.setOnClickListener( new View.OnClickListener() {
  		    public void onClick(View view) {
                      Intent intent = new Intent();
                      intent.putExtra( "mmMoneyType", 29 );
                      intent.setClass(mContext, RechargeAll.class);
                      startActivity(intent);
  		    }
        });
    	
    	charge_unicom_layout     = (LinearLayout)findViewById(R.id.charge_unicom);
    	charge_unicom_layout.setOnClickListener( new View.OnClickListener() {
  		    public void onClick(View view) {
                      Intent intent = new Intent();
                      intent.putExtra( "mmMoneyType", 36 );
                      intent.setClass(mContext, RechargeAll.class);
                      startActivity(intent);
  		       }
    	 });
    	
    	charge_tele_layout       = (LinearLayout)findViewById(R.id.charge_tele);
    	charge_tele_layout.setOnClickListener( new View.OnClickListener() {
  		    public void onClick(View view) {
                      Intent intent = new Intent();
                      intent.putExtra( "mmMoneyType", 203);
                      intent.setClass(mContext, RechargeAll.class);
                      startActivity(intent);
  		       }
    	 });
    	
    	charge_alipay_layout     = (LinearLayout)findViewById(R.id.charge_alipay);
    	charge_alipay_layout.setOnClickListener( new View.OnClickListener() {
  		    public void onClick(View view) {
  		    	// Only this row logs an analytics event, and it does so before the activity is
  		    	// launched.
  		    	MobclickAgent.onEvent(mContext, "rechargePayTreasureBtn");
                      Intent intent = new Intent();
                      intent.putExtra( "mmMoneyType", AlixId.RQF_PAY );
                      intent.setClass(mContext, RechargeAll.class);
                      startActivity(intent); 
  		       }
    	 });
    	
    	mTextView_morepackage = (TextView)findViewById(R.id.ChargeInfoText);
    	mTextView_favourate   = (TextView)findViewById(R.id.Chargefavourate);
	    // Same read as the receiver, but here an empty price hides both the offer text and its
	    // label.
	    String payInfo = Util.getPriceInfo(this.mContext );
		if ( "".equals(payInfo ) )
		{
			 mTextView_morepackage.setText(R.string.directcharge_new);
			 mTextView_morepackage.setVisibility(View.GONE);
			 mTextView_favourate.setVisibility(View.GONE);
		}
		else
		{
			mTextView_morepackage.setText(payInfo);
			mTextView_morepackage.setVisibility(View.VISIBLE);
			mTextView_favourate.setVisibility(View.VISIBLE);
		}
    	
	    mCurrentTabView   = (TextView)findViewById(R.id.sys_title_txt);
	    mCurrentTabView.setText( "充值" );

		return;
    }
    
    
    
	/**
	 * Turns back into a confirm-to-quit dialog; all other keys go to the default handling.
	 */
	@Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet     = false;
        if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
                new AlertDialog.Builder(mContext)  
           .setTitle(R.string.title_tip)  
           .setMessage(getString(R.string.quitask))//设置内容
           .setPositiveButton("确定",//设置确定按钮
                new  DialogInterface.OnClickListener() 
               {
                             @Override
        	         public void onClick(DialogInterface dialog,int which) 
                     {
                            // Sends one intent per close action, four in all, before the service
                            // start and finish.
                            Intent intent = new Intent("com.close.register_activity_main");
                  	    	sendBroadcast(intent);
                  	    	
                  	    	intent = new Intent("com.close.register_activity_new_main");
                   	    	sendBroadcast(intent);
                   	    	
                   	    	intent = new Intent("com.close.register_activity_new_regiser");
                   	    	sendBroadcast(intent);
                   	    	
                   	    	intent = new Intent("com.close.register_activity_register");
                   	    	sendBroadcast(intent);
		                        
	    			    	Intent intenthg = new Intent( "com.dordeza.count.action");
	                    	startService( intenthg );
	                    	// Finishing here runs onDestroy, which unregisters the price receiver.
	                    	finish();
                        }
                }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() 
                {
                		// Empty on purpose: the dialog closes itself when the button is pressed,
                		// so cancelling leaves the screen as it is.
                		@Override
                		public void onClick(DialogInterface dialog,
                            int which) 
                        {
                		}}).show();
                // Returning true marks back as handled, so the default back behavior does not
                // finish the activity while the dialog is up.
                bRet = true;
 		    }
            else 
        	{
        	    bRet = super.onKeyDown(keyCode, event);
        	}
            
            return bRet;
    }
	
	protected void onResume() 
	{
		// Logged on every resume, including returns from RechargeAll, not just the first display.
		MobclickAgent.onEvent(mContext, "userRechargeTab");
        super.onResume();
	}
	
	protected void onPause() 
	{
		super.onPause();
	}
	
	protected void onDestroy() 
	{
		// Unregistered before super.onDestroy, matching the register in onCreate; unregistering
		// twice would throw IllegalArgumentException.
		unregisterReceiver(payinfoupdate);
		super.onDestroy();
	}
    
}
