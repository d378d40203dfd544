/*
 * Shows the call history stored in the PhoneCallHistory provider as a list with day-relative
 * times. onCreate sets the open flag, registers receivers and a call-state listener, queues a
 * loading dialog and starts DisplayCallLogTask. That task only posts MSG_PROGRESS_QUERY_CALLLOG,
 * so loadRecordList runs on the handler's thread. There it turns the cursor rows into maps for
 * MainListAdapter and queues a message that dismisses the dialog. The handler also deletes rows on
 * message 111 and reloads the list. The HaveOpenCallRecord flag is true from onCreate until the
 * end of onDestroy, and the handler and most receivers do nothing while it is false.
 */
package com.dordeza.phone;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordeza.R;
import com.dordeza.baseActivity;
import com.dordeza.settings.Resource;
import com.dordeza.ui.MainListAdapter;
import com.dordeza.util.CustomLog;
import com.dordeza.util.Log;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ilandroid.sky.util.PhoneCallHistory;

public class PhoneCallRecord extends baseActivity {
	/**
	 * The same action string is the filter of stopServiceReceiver and the action of the intent
	 * that receiver passes to stopService.
	 */
	static final String ACTION_LOADED_CALLLOG_COMPLETED = "ACTION_LOADED_CALLLOG_COMPLETED";
	/**
	 * A broadcast with this action makes displayCallLogReceiver reload the list.
	 */
	static final String INTENAL_ACTION_PhoneCallRecord = "INTENAL_ACTION_PhoneCallRecord";

	private final String TAG = "PhoneCallRecord";
	/**
	 * Keys of each row map. ITEM_CALL_TYPE is stored in every map but is absent from both key
	 * arrays handed to MainListAdapter.
	 */
	private final String ITEM_TEXT= "text";
	private final String ITEM_CONTENT = "content";
	private final String ITEM_INFO_TEXT= "infotext";
	private final String ITEM_CALL_TYPE = "icontype";
	private final String ITEM_CALL_DISTINCTNUM = "icondistinctnum";	
	private ListView recordList = null;
	private TextView mTextView=null;
	private Context mcontext = null;
	/**
	 * The handler and the registered receivers return at once while this is false, so messages
	 * that arrive after onDestroy touch no views.
	 */
	private boolean HaveOpenCallRecord = false;

	TextView mCurrentTabView;
	LinearLayout loadingLayout;

	/**
	 * Message codes handled by mHandler. Code 111 is handled there too and carries a Bundle.
	 */
	private static final int MSG_PROGRESS_LOADING = 9;
	private static final int MSG_PROGRESS_LOADING_COMPLETION = 10;
	private static final int MSG_PROGRESS_QUERY_CALLLOG = 11;
	private static final int REFRESH_PHONECALL_RECORD = 1;

	private ProgressDialog mProgressBar;
	private HandingCallListener mHandingCallListener;
	MainListAdapter mListAdapter;

	/**
	 * Built with the no-argument constructor during activity creation, so it is bound to the main
	 * looper. That is why dialogs and adapters may be created inside handleMessage.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			if (HaveOpenCallRecord == false) return;
			switch (msg.what) {
			case MSG_PROGRESS_LOADING:
	           // A new dialog is made for each loading message. The field keeps only the latest
	           // one, and the completion message dismisses that one.
	           mProgressBar = new ProgressDialog(mContext); 
			   mProgressBar.setIndeterminate(true);  
		       mProgressBar.setMessage("正在加载，请稍候...");  
		       mProgressBar.show();
				break;
			case MSG_PROGRESS_LOADING_COMPLETION:
				// The null check covers a completion message that arrives before any loading
				// message was handled.
				if (mProgressBar!=null) {
					mProgressBar.dismiss();	
				}			
				break;
			case MSG_PROGRESS_QUERY_CALLLOG:
				loadRecordList();	
				break;
			case 111: {
				// Bundle.getInt returns 0 when "which" is missing, so such a message takes the
				// else branch and clears the whole history.
				int getWhich = msg.getData().getInt("which");
				String number = msg.getData().getString("number");
				
				CustomLog.i(TAG, "number:"+number);
				
				// which == 1 deletes a single number, anything else clears the whole history
				if (getWhich==1){
					// Removes every row whose callnumber equals the number, not just one call. The
					// list is then rebuilt so it shows the deletion.
					getContentResolver().delete(PhoneCallHistory.CONTENT_URI, "callnumber=?", new String[]{number});
					loadRecordList();	
				} else {
					// A null selection matches every row of the provider.
					getContentResolver().delete(PhoneCallHistory.CONTENT_URI, null, null);
					loadRecordList();
				}
				break;
			}
			default:
				break;
			}        
		}
	};

	private BroadcastReceiver listenPhoneStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG,"===============listenPhoneStateReceiver======================");
			if (HaveOpenCallRecord == false) return;
			// The work runs on a fresh thread so onReceive returns without blocking the main
			// thread.
			new Thread() {
				@Override
				public void run() {
					saveAllCallLogRecord();
				}
			}.start();
		}
	};

	private BroadcastReceiver displayCallLogReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			Log.i(TAG,"have been received=====displayCallLogReceiver======");
			if (HaveOpenCallRecord == false) return;

			// Same path as onCreate: the dialog message is queued before the task can post the
			// query message.
			sendMessage(MSG_PROGRESS_LOADING); 

			new DisplayCallLogTask().execute();

		}
	};	

	private BroadcastReceiver stopServiceReceiver = new BroadcastReceiver() {
		@Override public void onReceive(final Context context, final Intent intent) {
			Log.i(TAG,"have been received=================finished===============");
			Intent removeIntent = new Intent(ACTION_LOADED_CALLLOG_COMPLETED);
			// Stops the service that the ACTION_LOADED_CALLLOG_COMPLETED intent resolves to.
			mcontext.stopService(removeIntent);
		}
	};

	private BroadcastReceiver bcrIntenal1 = new BroadcastReceiver() {
		@Override public void onReceive(final Context context, final Intent intent) {

			CustomLog.i(TAG,"=============PhoneCallRecord.bcrInternal1===========");
			if (HaveOpenCallRecord == false) return;
			showAllRecord();
			mProgressBar.dismiss (); 
		}
	};	

	private BroadcastReceiver bcrIntenal2 = new BroadcastReceiver() {
		@Override public void onReceive(final Context context, final Intent intent) {
			CustomLog.i(TAG,"=============PhoneCallRecord.bcrIntenal2===========");
			CustomLog.i(TAG,"bcrIntenal2 22222222");
			if (HaveOpenCallRecord == false) return;

			// getCallLog runs off the main thread here.
			new Thread() {
				@Override
				public void run() {
					getCallLog();
				}
			}.start();
		}
	};	


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		CustomLog.i(TAG, "PhoneCallRecord.onCreate(Bundle savedInstanceState)...");
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Set before registerReceivers, so broadcasts that arrive right after registration are not
		// dropped by the flag check.
		HaveOpenCallRecord = true;
		mcontext = this;
		registerReceivers();
		setContentView(R.layout.skycall_phone_history);
		mCurrentTabView = (TextView)findViewById(R.id.sys_title_txt);
		mCurrentTabView.setText("通话记录");
		//setup to control the component
		setupControl();
		
		sendMessage(MSG_PROGRESS_LOADING);
		
		new DisplayCallLogTask().execute();
	}
	
	class DisplayCallLogTask extends AsyncTask<Void, Void, Void> {
	

		@Override
		protected Void doInBackground(Void... params)
		{
			
			// The query itself is not run here. This only posts MSG_PROGRESS_QUERY_CALLLOG, so
			// loadRecordList() runs on the handler's thread, where it may touch the list views. It is queued
			// after the MSG_PROGRESS_LOADING sent just before execute(), so the dialog shows
			// first.
			mHandler.sendEmptyMessage(MSG_PROGRESS_QUERY_CALLLOG);
			
			return null;
		}		
	}
	

	private void registerReceivers() {

		registerReceiver(displayCallLogReceiver,new IntentFilter(INTENAL_ACTION_PhoneCallRecord));

		registerReceiver(listenPhoneStateReceiver,new IntentFilter("therehaveacallhandoff"));
		registerReceiver(stopServiceReceiver,new IntentFilter(ACTION_LOADED_CALLLOG_COMPLETED));
		// The listener is removed in onDestroy by calling listen again with LISTEN_NONE.
		mHandingCallListener = new HandingCallListener(null, this);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(
				mHandingCallListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	private void setupControl() {
		recordList = (ListView) findViewById(R.id.list);
		mTextView  = (TextView) findViewById(R.id.empty);
	}


	@Override
	protected void onPause() {
		CustomLog.i("PhoneCallRecord", "======PhoneCallRecord.onPause()======");

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		CustomLog.i("PhoneCallRecord", "======PhoneCallRecord.onDestroy()======");
		super.onDestroy();
		// Unregisters the three receivers that registerReceivers registered. Unregistering one
		// that was never registered would throw.
		unregisterReceiver(displayCallLogReceiver);
		unregisterReceiver(listenPhoneStateReceiver);
		unregisterReceiver(stopServiceReceiver);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(
				mHandingCallListener, PhoneStateListener.LISTEN_NONE);
		HaveOpenCallRecord = false;
	}      
	
	/**
	 * Builds the same list as loadRecordList, but without the calldistinctnum column. It runs on
	 * the caller's thread and sends no completion message.
	 */
	public void showAllRecord() {
		CustomLog.i(TAG, "PhoneCallRecord.showAllRecord()...");
		long currentime = System.currentTimeMillis();
		Cursor mCursor = managedQuery(PhoneCallHistory.CONTENT_URI,null, null, null,"calltimestamp desc");
		// The cursor is closed at the end of this method, so the activity must no longer requery
		// it.
		stopManagingCursor(mCursor); // closed below, so the activity must not requery it
		recordList.setAdapter(null);
		Integer num ;
		boolean havedata = false;
		if (mCursor!=null) {
			num = mCursor.getCount(); 
			CustomLog.i(TAG, "num="+num);
			if (num >0) havedata = true;
			mCursor.moveToFirst();
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();        
			// The loop stops when the position reaches the row count. With zero rows, moveToFirst
			// leaves the position at the count, 0, so the loop body never runs.
			while (mCursor.getPosition() != num) {
				Map<String, Object> item = new HashMap<String, Object>();
				
				item.put(ITEM_TEXT, mCursor.getString(mCursor.getColumnIndex("callname")));
				item.put(ITEM_CONTENT, mCursor.getString(mCursor.getColumnIndex("callnumber")));
				item.put(ITEM_CALL_TYPE, mCursor.getString(mCursor.getColumnIndex("calltype")));
				
				String timestamp = mCursor.getString(mCursor.getColumnIndex("calltimestamp"));
				// The calltimestamp column must hold decimal epoch milliseconds, or Long.valueOf
				// throws.
				long oldtime =  Long.valueOf(timestamp);	
				long l = currentime - oldtime;
				CustomLog.i(TAG, "timestamp="+timestamp+"=");

				String showTime="";

				Calendar cal = Calendar.getInstance();

				// Today, yesterday and the record's day are compared as yyyy-MM-dd strings in the
				// default time zone, so the comparison follows calendar days, not 24-hour spans.
				String Tday = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());

				cal.add(Calendar.DATE, - 1);

				String Yday = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());

				String OldDay = new SimpleDateFormat("yyyy-MM-dd").format(new Date(oldtime));
				if(OldDay.equals(Tday)){
					SimpleDateFormat sdf = new SimpleDateFormat ("HH:mm");  
					showTime = sdf.format(new Date(oldtime));      
				}else if(OldDay.equals(Yday)){
					SimpleDateFormat sdf = new SimpleDateFormat ("HH:mm");  
					showTime = "昨天 "+sdf.format(new Date(oldtime));      
				}else{
					SimpleDateFormat sdf = new SimpleDateFormat ("MM月dd日 HH:mm");  
					showTime = sdf.format(new Date(oldtime));
					// The day's leading zero is trimmed before the month's, because dropping the
					// month zero first would shift the day digit to index 2. Example: "03月05日
					// 14:20" becomes "03月5日 14:20" and then "3月5日 14:20".
					if( '0' == showTime.charAt(3))
					{
						showTime=showTime.substring(0, 3)+showTime.substring(4);
					}
					if('0' == showTime.charAt(0))
					{
						showTime=showTime.substring(1);
					}
				}      


				item.put(ITEM_INFO_TEXT, showTime);
				data.add(item);
				mCursor.moveToNext();      
			}

			// The rows were copied into maps, so the cursor can be closed once the adapter is
			// built.
			mListAdapter = new MainListAdapter(this, mHandler,
					new String[] { null, ITEM_TEXT, ITEM_CONTENT, ITEM_INFO_TEXT },data,2);
			recordList.setAdapter(mListAdapter);

			recordList.setDivider(getResources().getDrawable(R.drawable.list_divider));
			
			mCursor.close();
		}else{
			CustomLog.i(TAG, "mCursor =null");
		}

		// The empty label shows whenever there are no rows, including when the query returned a
		// null cursor.
		if(havedata){
			mTextView.setVisibility(View.GONE);
		}else{
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText("没有通话记录.");
		}
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and opens a confirm dialog; other keys go to the superclass.
		// Confirming sends four close broadcasts, starts the count service and finishes this
		// activity. Cancel only closes the dialog.
		boolean ret = true;
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.title_tip)
			.setMessage(getString(R.string.quitask))
			.setPositiveButton("确定", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface arg0, int arg1){
					Intent intent1 = new Intent("com.close.register_activity_main");
					PhoneCallRecord.this.sendBroadcast(intent1);
					Intent intent2 = new Intent("com.close.register_activity_new_main");
					PhoneCallRecord.this.sendBroadcast(intent2);
					Intent intent3 = new Intent("com.close.register_activity_new_regiser");
					PhoneCallRecord.this.sendBroadcast(intent3);
					Intent intent4 = new Intent("com.close.register_activity_register");
					PhoneCallRecord.this.sendBroadcast(intent4);
					
					Intent intent5 = new Intent("com.dordeza.count.action");
					startService(intent5);
					
					finish();
				}})
				.setNegativeButton("取消", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface arg0, int arg1){ 
					}
				})
				.show();
		} else
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}
	
	/**
	 * Any queued message of the same type is removed before sending, so at most one copy of each
	 * type waits in the queue. The message just obtained is not queued yet, so removeMessages
	 * leaves it alone.
	 */
	private void sendMessage(int msgType){
		     
		Message msg = mHandler.obtainMessage(msgType);    
		
		mHandler.removeMessages(msgType);
		
		mHandler.sendMessage(msg);		
	}

	/**
	 * Runs on the handler's thread through MSG_PROGRESS_QUERY_CALLLOG. It also puts each row's
	 * distinct-number count into the map, and always ends by queuing the dialog dismissal.
	 */
	private void loadRecordList() {
		long currentime = System.currentTimeMillis();
		// The timestamps read here are only written to the log, to time the read.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	    String nowTime = simpleDateFormat.format(new Date());
	    
	    Log.i(TAG,"test time read begin:"+nowTime);
	    
		Cursor mCursor = managedQuery(PhoneCallHistory.CONTENT_URI,null, null, null,"calltimestamp desc");
		stopManagingCursor(mCursor); // closed below, so the activity must not requery it
		
		Integer num ;
		boolean havedata = false;
		List<Map<String, Object>> data = null;
		if (mCursor!=null) {
			num = mCursor.getCount(); 
			Log.i(TAG, "num="+num);
			if (num >0) havedata = true;
			mCursor.moveToFirst();
			data = new ArrayList<Map<String, Object>>();        
			while (mCursor.getPosition() != num) {
				Map<String, Object> item = new HashMap<String, Object>();
				
				// calldistinctnum must hold decimal integer text. Integer.parseInt throws on null
				// or on non-digits, which would abort the whole load.
				int calldistnum = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("calldistinctnum")));
				item.put(ITEM_TEXT, mCursor.getString(mCursor.getColumnIndex("callname")));
				item.put(ITEM_CONTENT, mCursor.getString(mCursor.getColumnIndex("callnumber")));
				item.put(ITEM_CALL_TYPE, mCursor.getString(mCursor.getColumnIndex("calltype")));
				item.put(ITEM_CALL_DISTINCTNUM,calldistnum);
				
				String timestamp = mCursor.getString(mCursor.getColumnIndex("calltimestamp"));
				long oldtime =  Long.valueOf(timestamp);	
				long l = currentime - oldtime;
				Log.i(TAG, "timestamp="+timestamp+"=");

				String showTime="";

				Calendar cal = Calendar.getInstance();

				String Tday = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());

				cal.add(Calendar.DATE, - 1);

				String Yday = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());

				String OldDay = new SimpleDateFormat("yyyy-MM-dd").format(new Date(oldtime));
				if(OldDay.equals(Tday)){
					SimpleDateFormat sdf = new SimpleDateFormat ("HH:mm");  
					showTime = sdf.format(new Date(oldtime));      
				}else if(OldDay.equals(Yday)){
					SimpleDateFormat sdf = new SimpleDateFormat ("HH:mm");  
					showTime = "昨天 "+sdf.format(new Date(oldtime));      
				}else{
					SimpleDateFormat sdf = new SimpleDateFormat ("MM月dd日 HH:mm");  
					showTime = sdf.format(new Date(oldtime));
					if( '0' == showTime.charAt(3))
					{
						showTime=showTime.substring(0, 3)+showTime.substring(4);
					}
					if('0' == showTime.charAt(0))
					{
						showTime=showTime.substring(1);
					}
				}      


				item.put(ITEM_INFO_TEXT, showTime);
				data.add(item);
				mCursor.moveToNext();      
			}

			SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		    String endTime = simpleDateFormat1.format(new Date());
		    
		    Log.i(TAG,"test time read end time:"+endTime);
		    
			// This key array adds ITEM_CALL_DISTINCTNUM to the one used by showAllRecord.
			mListAdapter = new MainListAdapter(mContext, mHandler, 
					new String[] { null, ITEM_TEXT, ITEM_CONTENT, ITEM_INFO_TEXT , ITEM_CALL_DISTINCTNUM},data,2);
			recordList.setAdapter(mListAdapter);

			recordList.setDivider(getResources().getDrawable(R.drawable.list_divider));
			mCursor.close();
		}else{
			Log.i(TAG, "mCursor =null");
		}

		if(havedata){
			mTextView.setVisibility(View.GONE);
		}else{
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText("没有通话记录.");
		}
		
		// Sent even when the cursor is null, so the loading dialog is dismissed in every case that
		// returns normally.
		this.mHandler.sendEmptyMessage(MSG_PROGRESS_LOADING_COMPLETION);
		
	}
	
	/**
	 * Value holder for one call. Both the field initializers and the no-argument constructor set
	 * empty strings and a timestamp of -999.
	 */
	class singleRecord{
		public String callName = "";
		public String callNumber = "";
		public long calltimestamp = -999;
		public String calltimelength = "";
		public singleRecord(){
			CustomLog.i(TAG, "=====singleRecord()======");
			callName = "";
			callNumber = "";
			calltimestamp = -999;
			calltimelength = "";			
		}
		public singleRecord(String mcallName,String mcallNumber, long mcalltimestamp,String mcalltimelength){
			callName = mcallName;
			callNumber = mcallNumber;
			calltimestamp = mcalltimestamp;
			calltimelength = mcalltimelength;
		}
	}
	
	@Override
	protected void onResume() {

		// An analytics event is logged and the tab action is appended to Resource with the current
		// time on every resume, before super.onResume.
		MobclickAgent.onEvent(mContext, "userCallRecordTab");
		
		Resource.appendJsonAction(Resource.action_1041, Long.valueOf(System.currentTimeMillis()));

		Log.i("record", ""+Resource.allJsonArrayObject);
		
		super.onResume();
	}
}
