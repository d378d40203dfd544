package com.dordeza;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dordeza.settings.Resource;
import com.dordeza.tools.SMSObserver;
import com.dordeza.util.CustomLog;
import com.dordeza.util.Log;

public class SMSService extends Service {
	Context mContext = this;
	SMSObserver mSMSObserver = null;
	ContentResolver contentResolver;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (contentResolver != null && mSMSObserver != null) {
			contentResolver.unregisterContentObserver(mSMSObserver);
		}
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	Handler mAutoResgisterHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// 注册成功
				Log.i("SMSService","####0####");
				// An empty message, or one that is the literal text "null", sends no broadcast.
				if (Resource.loginmsg != null && Resource.loginmsg.length() > 0 && !"null".equals(Resource.loginmsg)) {
					Intent intent2 = new Intent(Resource.success_register_action);
					sendBroadcast(intent2);
				}
				break;
			// Code 13 stops SMS observation and the service, so the next register screen starts
			// it again with a fresh observer.
			case 13:
				CustomLog.i("SMSService","####13####");
				if (contentResolver != null && mSMSObserver != null) {
					contentResolver.unregisterContentObserver(mSMSObserver);
				}
				stopSelf();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("SMService", "进来啦啊");
		registerSmsObserver();	
	}
	
	private void registerSmsObserver(){
		contentResolver = mContext.getContentResolver();
		mSMSObserver = SMSObserver.getSMSObserver(mContext, mAutoResgisterHandler);
		contentResolver.registerContentObserver(Uri.parse("content://sms"),true, mSMSObserver);
	}
	 
}
