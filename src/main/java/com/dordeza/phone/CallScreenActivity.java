/*
 * Runs a callback-style dialling screen. The number from the launch intent is shown with its
 * contact name. When the "request" extra is true, a worker thread posts the dial request over HTTP
 * and reports back through mHandler, which makes every UI change on the main thread. A zero
 * "result" records the number in call history, broadcasts the change, starts watching the call
 * state with IncomingCallListener and schedules a manual-answer notice. Any other outcome shows
 * the reason and closes the screen after 5 s. The listener is detached on MSG_CLOSE_DLG or in
 * onDestroy.
 */
package com.dordeza.phone;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.dordeza.R;
import com.dordeza.baseActivity;
import com.dordeza.contacts.GetContactStringEarlierThanAPI5;
import com.dordeza.contacts.GetContactStringLaterThanAPI5;
import com.dordeza.json.JSONObject;
import com.dordeza.settings.Resource;
import com.dordeza.tools.HttpTools;
import com.dordeza.tools.SingleCallInfo;
import com.dordeza.tools.UserInfo;
import com.dordeza.util.CustomLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.ilandroid.sky.util.PhoneCallHistory;

public class CallScreenActivity extends baseActivity{
	private final String TAG="CallScreenActivity";
	private String mCalledNumber;
	private String mCalledName;
	private String mCallerNumber;
	private IncomingCallListener mIncomingCallMonitor;
	private ITelephony mPhone;
	TelephonyManager telMgr;
	private static final int OPERATION_NOTICE_USER = 4;
	private final int MSG_UNREGISTER_CALL = 5;
	private final int PICK_CONTACT_SUBACTIVITY = 12;
	/**
	 * Written by the dial worker thread before it sends its message, then read by mHandler for
	 * MSG_CALL_FAIL; the message hand-off makes that write visible on the main thread.
	 */
	private String msgString=null;
	private Context mContext=this;
	private String bNumber=null;
	/**
	 * Build.VERSION.SDK is a string, so it is parsed once per instance; intDatabaseURL chooses its
	 * contact-column source from this value.
	 */
	public int nSdkVersion = Integer.parseInt(Build.VERSION.SDK); 
	private String reciveNumber=null;
	private SingleCallInfo mSingleCallInfo =new SingleCallInfo();
	boolean needclose=false;
	private final int MSG_CLOSE_DLG=0;
	private final int MSG_CALL_OK=1;
	private final int MSG_CALL_FAIL=2;
	private final int STOP_TONE=3;
	public static final int REQUEST_PLACE_CALL = 11;
	private final int MSG_BIGSDK=23;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		CustomLog.i(TAG, "CallScreenActivity.onCreate(Bundle bundle)...");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.call_screen);
		
		intDatabaseURL();//初始化不同数据库地址

		setupBackground();
		
		initNumbers();
		
		Bundle data= this.getIntent().getExtras();
		
		CustomLog.i(TAG, "==================>"+data);
		// Only a launch with "request" set to true dials; the extra is then set to false on the
		// activity's own intent, so later reads of getIntent() see false.
		if(data!=null&&data.getBoolean("request")){
			placecall();
			getIntent().putExtra("request", false);
		}
	}
	
	public void intDatabaseURL(){//初始化不同数据库地址
		
		CustomLog.i(TAG, "CallScreenActivity.intDatabaseURL()...");
		GetContactStringLaterThanAPI5 mGetContactStringLaterThanAPI5;
		GetContactStringEarlierThanAPI5 mGetContactStringEarlierThanAPI5;
		// API levels 7 and up take the first reader, 6 and below the second; both fill the same
		// inherited URI and column fields.
		if(nSdkVersion > 6) {
			 
			mGetContactStringLaterThanAPI5=new GetContactStringLaterThanAPI5();
			 ScontactUri=mGetContactStringLaterThanAPI5.getContactUri();
			 Sdisplayname=mGetContactStringLaterThanAPI5.getDisplayName();
			 SContactsiD=mGetContactStringLaterThanAPI5.getContactId();
			 SCONTENT_URI=mGetContactStringLaterThanAPI5.getContentUri();
			 SCONTACT_ID=mGetContactStringLaterThanAPI5.getContacId();
			 SNUMBER=mGetContactStringLaterThanAPI5.getContacNumber();
			 SLookupname=mGetContactStringLaterThanAPI5.getLookupName();
			 
		} else {
			 mGetContactStringEarlierThanAPI5=new GetContactStringEarlierThanAPI5();
			 ScontactUri=mGetContactStringEarlierThanAPI5.getContactUri();
			 Sdisplayname=mGetContactStringEarlierThanAPI5.getDisplayName();
			 SContactsiD=mGetContactStringEarlierThanAPI5.getContactId();
			 SCONTENT_URI=mGetContactStringEarlierThanAPI5.getContentUri();
			 SCONTACT_ID=mGetContactStringEarlierThanAPI5.getContacId();
			 SNUMBER=mGetContactStringEarlierThanAPI5.getContacNumber();
			 SLookupname=mGetContactStringEarlierThanAPI5.getLookupName();
		}
	}
	
	
	private void initNumbers() {
		CustomLog.i(TAG, "CallScreenActivity.initNumbers()...");
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mCalledNumber = extras.getString("called_num");
			// Dashes are stripped before lookup and dialling, e.g. "12-34-56" becomes "123456";
			// the extras must carry "called_num", since a null value makes replaceAll throw.
			mCalledNumber=mCalledNumber.replaceAll("-", "");
			mCalledName = getPeople(mCalledNumber);
			showNumbers();
		}
	}
	
	private void showNumbers() {
		CustomLog.i(TAG, "CallScreenActivity.showNumbers()...");
		
		// Falls back to the bare number when no contact name comes back, so the label is never
		// left empty.
		if (mCalledName==null || mCalledName.length()<1) {
			mCalledName = mCalledNumber;
		}
		TextView callingName = (TextView) findViewById(R.id.calling_name);
		callingName.setText(mCalledName);
	}

	private void updateProgressText(int resourceId) {
		CustomLog.i(TAG, "CallScreenActivity.updateProgressText(int i)...");
		
		TextView progressText = (TextView) findViewById(R.id.calling_text);
		progressText.setText(resourceId);
	}

	private void updateProgressText(String str) {
		CustomLog.i(TAG, "CallScreenActivity.updateProgressText(String str)...");
		
		TextView progressText = (TextView) findViewById(R.id.calling_text);
		progressText.setText(str);
	}

	private void setupBackground() {
		CustomLog.i(TAG, "CallScreenActivity.setupBackground()...");
		
	    // Gray-to-black vertical gradient; the RGBA_8888 window format plus dithering smooths the
	    // colour steps.
	    GradientDrawable dw = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
	            new int[] { Color.GRAY,Color.BLACK });
	    
	    dw.setDither(true);
	    getWindow().setBackgroundDrawable(dw);      
	    getWindow().setFormat(PixelFormat.RGBA_8888);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
	}
	
	/**
	 * Must run on the main thread, because it updates the label before handing the network call to
	 * a new thread whose outcome comes back only as a message to mHandler.
	 */
	public void placecall(){//拨打电话
		CustomLog.i(TAG, "CallScreenActivity.placecall()...");
		
			needclose=false;
			UserInfo mUserInfo=new UserInfo();
			mUserInfo.loadUserInfo(mContext);
			
		final	String acount=mUserInfo.id_of_kc;
		final	String pwd=mUserInfo.password_of_kc;
		String phonecard_imsi =mUserInfo.phonecard_imsi;
		mCallerNumber=mUserInfo.answer;
		updateProgressText(R.string.callrequest);

		new Thread(new Runnable() {
			public void run() {
				Long startTime = System.currentTimeMillis();
				HttpTools mleon=new HttpTools();
				// Blocks the worker until the reply arrives, passing the credentials, the dialled
				// number and whether the device is on Wi-Fi.
				JSONObject jobj = mleon.Phonecall(acount, pwd, 
						mleon.isWifi(mContext),
						mCalledNumber);
				// Records how many milliseconds the request took under Resource.phonecalltype.
				Resource.appendJsonAction(Resource.phonecalltype,System.currentTimeMillis() - startTime);
				Message msg=new Message();
				// Default failure text; it stands unless a "reason" field is read or one of the
				// network-error branches overwrites it.
				msgString=Resource.reeaon_fail;
				try {
					// A null jobj, or a non-numeric result in Integer.valueOf, throws into the
					// outer catch and shows the network error text.
					Object objresult = jobj.get("result");

					if (objresult != null) {
						int result = Integer.valueOf(objresult.toString());
						CustomLog.i(TAG,"拨号返回的结果------------>"+result);
						switch (result) {
						// Result 0 is the only success code; a "reason" field, if present, still
						// becomes the message text.
						case 0:
							CustomLog.i(TAG,"========呼叫成功========");
							try {
								Object objreason = jobj.get("reason");
								if(objreason!=null){
									msgString=objreason.toString();
								}
							} catch (Exception e) {
								msgString=Resource.reeaon_fail;
								e.printStackTrace();
							}
							msg.what=MSG_CALL_OK;
							// Queued from the worker thread: unless removed first, the
							// manual-answer toast shows 10 s after the request succeeds.
							mHandler.sendEmptyMessageDelayed(OPERATION_NOTICE_USER, 10000);
							SingleCallInfo mSingleCallInfo=new SingleCallInfo();
							mSingleCallInfo.callNumber=mCalledNumber;
							mSingleCallInfo.callName=mCalledName;
							mSingleCallInfo.calldistinctnum=1;
							mSingleCallInfo.calltimestamp=System.currentTimeMillis();
					
					
							// An existing row for this number is updated in place; only when none
							// exists is a new row inserted with calldistinctnum 1 and the current
							// timestamp.
							boolean searchResult=searchCallHistory(mCalledNumber);
							if(searchResult==false){
								ContentValues cv = new ContentValues();
								
								cv.put("calltimestamp", mSingleCallInfo.calltimestamp);
								cv.put("callname", mSingleCallInfo.callName);
								cv.put("callnumber",  mSingleCallInfo.callNumber);
								cv.put("calltimelength",  mSingleCallInfo.calltimelength);
								cv.put("calltype",  mSingleCallInfo.ctype);
								cv.put("calldistinctnum",  mSingleCallInfo.calldistinctnum);
								getContentResolver().insert(PhoneCallHistory.CONTENT_URI, cv);
							}
							try{
								// Announces the history change under this action; a failure here
								// is only printed and does not change the result message.
								Intent intent=new Intent("INTENAL_ACTION_PhoneCallRecord");
								sendBroadcast(intent);
							}catch(Exception e){
								e.printStackTrace();
							}
							
							
							
							break;
						default:
							try {
								Object objreason = jobj.get("reason");
								if(objreason!=null){
									msgString=objreason.toString();
								}
							} catch (Exception e) {
								msgString=Resource.reeaon_fail;
								e.printStackTrace();
							}
							msg.what=MSG_CALL_FAIL;
							break;
						}
					} else {
						msgString="网络请求错误!请确定网络正常且为正确的拨号号码.";
						msg.what=MSG_CALL_FAIL;
					}
				} catch (Exception e) {
					msgString="网络请求错误!请确定网络正常且为正确的拨号号码.";
					msg.what=MSG_CALL_FAIL;
				}
				// Sent on every path, so the screen always leaves the requesting text, with what
				// set to MSG_CALL_OK or MSG_CALL_FAIL.
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	
	private void endCallScreen() {
		CustomLog.i(TAG, "CallScreenActivity.endCallScreen()...");
		
		finish();
		CustomLog.i(TAG, "Leaving CallScreenActivity.endCallScreen()...");
	}
	

	/**
	 * Back is consumed and closes the screen without waiting for the call; every other key gets
	 * the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=false;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			result=true;
			endCallScreen();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * Runs on the main thread for each MSG_CALL_OK. ServiceManager.getService is reached by
	 * reflection to get the telephony binder, which is wrapped as an ITelephony proxy. If any step
	 * throws, the error is only printed and mPhone keeps its previous value, possibly null, which
	 * the listener then receives.
	 */
	public void StartListenAndAnswer() {
		CustomLog.i(TAG, "CallScreenActivity.StartListenAndAnswer()...");
		
		try {
			Class<?> c = Class.forName("android.os.ServiceManager");
			Method method = c.getMethod("getService", String.class);
			IBinder binder = (IBinder) method.invoke(null,
					new Object[] { Context.TELEPHONY_SERVICE });
			mPhone = ITelephony.Stub.asInterface(binder);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 得到系统的电话服务
		telMgr = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// 创建监听器对象
		mIncomingCallMonitor = new IncomingCallListener(mPhone, mHandler);
		// 给系统的电话服务 设置监听器
		telMgr.listen(mIncomingCallMonitor,
				PhoneStateListener.LISTEN_CALL_STATE);
		// 15s 后发送 MSG_UNREGISTER_CALL
		Message msg = new Message();
		// After 15 s this only cancels a notice still pending. The call state listener stays
		// registered until MSG_CLOSE_DLG or onDestroy.
		msg.what = MSG_UNREGISTER_CALL;
		mHandler.sendMessageDelayed(msg, 15000);
	}
	/**
	 * Created during instance construction on the main thread, so every message, including those
	 * sent from the dial worker, is handled on the UI thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CLOSE_DLG:
				// Stops call-state callbacks before finishing; the null checks cover a failure
				// that closes the screen before StartListenAndAnswer ever ran.
				if ((telMgr != null) && (mIncomingCallMonitor!=null)) {
					telMgr.listen(mIncomingCallMonitor,
							PhoneStateListener.LISTEN_NONE);
				}				
				endCallScreen() ;
				break;
			case MSG_CALL_OK:
				CustomLog.i(TAG,"===========MSG_CALL_OK===========");
				StartListenAndAnswer();
				try {
					// This 200 ms sleep blocks the UI thread between registering the listener and
					// showing the success text.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}				
				String successStr=getString(R.string.callrequestok);
				// The success resource is used as a format string; the caller number fills its
				// argument, or an empty string when the user info has none.
				if(mCallerNumber!=null&&mCallerNumber.length()>0){
					CustomLog.i(TAG,"mCallerNumber="+mCallerNumber);
					successStr = String.format(successStr, mCallerNumber);
				}
				else{
					successStr = String.format(successStr, "");
				}
				updateProgressText(successStr);
				break;
			case MSG_CALL_FAIL:
				updateProgressText(msgString);
				// Keeps the failure reason visible for 5 s, after which MSG_CLOSE_DLG detaches the
				// listener and finishes.
				mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DLG, 5000);
				needclose = true;
				break;
			case OPERATION_NOTICE_USER:
				Toast.makeText(CallScreenActivity.this, 
						"超过20秒,请手动接听电话!",  
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_UNREGISTER_CALL:
				CustomLog.i(TAG,"=========MSG_UNREGISTER_CALL==========");
				// 15s 后取消手动接听提示
				CustomLog.i(TAG,"=====不再监听=====");
				mHandler.removeMessages(OPERATION_NOTICE_USER);
				break;
			case MSG_BIGSDK:
				// Answering the ringing call is delegated to PhoneUtils with the activity context.
				PhoneUtils.answerRingingCall(mContext);
				break;
			}
		}
	};
	

	protected void onDestroy() {
		CustomLog.i(TAG, "CallScreenActivity.onDestroy()...");
		
		super.onDestroy();
		CustomLog.i(TAG,"read to remove notice user.");
		// Pending notices are dropped so the toast cannot appear after the screen is gone, and the
		// listener is detached so it gets no further call-state callbacks.
		mHandler.removeMessages(OPERATION_NOTICE_USER);
		if ((telMgr != null) && (mIncomingCallMonitor!=null)) {
			telMgr.listen(mIncomingCallMonitor, PhoneStateListener.LISTEN_NONE);
		}
	}
	
	/**
	 * Returns true when the number already has a history row, after adding one to that row's
	 * calldistinctnum and setting its timestamp to now, e.g. a stored 3 becomes 4. Returns false,
	 * writing nothing, when no row matches.
	 */
	public boolean searchCallHistory(String callnumber){
	       String wherePhone = "callnumber = ?";
	       String[] whereArgs = new String[] { String.valueOf(callnumber) };
	     String orderBy = "calltimestamp" + " " + "desc";
	     Cursor mCursor = managedQuery(PhoneCallHistory.CONTENT_URI, null, wherePhone, whereArgs, orderBy);
	     stopManagingCursor(mCursor); // closed below, so the activity must not requery it
	     boolean isResult=false;
	     if (mCursor!=null&&mCursor.moveToFirst()) {
	    	    Integer cursor_count= mCursor.getCount();
	    	    int cursor_current_ID= mCursor.getPosition();
	    	    // After moveToFirst succeeds, the position is 0 and the count is at least 1, so
	    	    // this check always passes here.
	    	    if(cursor_current_ID!=cursor_count.intValue()){
               // The count is read from the newest row as a string and parsed, so it must hold
               // digits; the update then applies to every row with this number, not only the
               // newest one.
               String k= mCursor.getString(mCursor.getColumnIndex("calldistinctnum"));
               Integer calldistnum= Integer.parseInt(k);
               ContentValues values = new ContentValues();
           	   values.put("calltimestamp", System.currentTimeMillis());
      	       values.put("calldistinctnum", calldistnum+1);
      	     
      	       getContentResolver().update(PhoneCallHistory.CONTENT_URI, values, wherePhone, whereArgs);
               isResult=true;
	    	    }
           }
	     mCursor.moveToNext();
            mCursor.close();
         return isResult;
	}
	
}
