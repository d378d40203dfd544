/*
 * Opens the call-history page in the device browser through a one-step login link built from the
 * saved account id and password, then closes itself at once. The link carries the id, an MD5 of
 * the password, the Base64-encoded target path and a key. The key is the MD5 of the id, the
 * password hash and the encoded target joined together.
 */
package com.dordeza.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.dordeza.settings.Resource;
import com.dordeza.tools.MD5;
import com.dordeza.tools.UserInfo;
import com.dordeza.util.CustomLog;

import it.sauronsoftware.base64.Base64;

/**
 * 通过自动登录链接在浏览器中打开话单查询页面
 */
public class CheckPhoneBillActivity extends Activity {

	private final static String TAG = "CheckPhoneBill";
	WebView mWebView ;
    Context mcontext=this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CustomLog.i(TAG, "Entering CheckPhoneBill.onCreate(Bundle savedInstanceState)...");
		super.onCreate(savedInstanceState);
		UserInfo mUserInfo = new UserInfo();
		mUserInfo.loadUserInfo(mcontext);
		String id = mUserInfo.id_of_kc;
		String pwd = mUserInfo.password_of_kc;
		//BASE64_encode
		String targetUrl = "index.php?history";
        String encodedTargetUrl = new String(Base64.encode(targetUrl, "UTF-8"));
        
        String gPWDmd5 = MD5.md5(id + MD5.md5(pwd) + encodedTargetUrl);
        
		String urlTo = Resource.wap_url ;
			urlTo += "/index.php?autoLogin/index/";
			urlTo += "userId/"+id+"/pwd/"+MD5.md5(pwd)+"/targetUrl/"+encodedTargetUrl+"/key/"+gPWDmd5;
	        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(urlTo));  
	        // If no app can open the link, the error is only printed and the activity still
	        // finishes.
	        try {  
	            startActivity(browser);  
	        } catch (Exception e) {  
	        	e.printStackTrace();
	        }  
	        finish();
	}
	
}
