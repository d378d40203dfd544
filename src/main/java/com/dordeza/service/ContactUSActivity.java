/*
 * Shows the feedback page in an in-app WebView with JavaScript enabled. The query string carries
 * the product, the client version and, when an account id is saved, the user id.
 */
package com.dordeza.service;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dordeza.R;
import com.dordeza.settings.Resource;
import com.dordeza.tools.UserInfo;
import com.dordeza.util.CustomLog;

/**
 * 在WebView中显示意见反馈页面
 */
public class ContactUSActivity extends Activity {

	private final static String TAG = "ContactUSActivity";
	WebView mWebView ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CustomLog.i(TAG, "ContactUSActivity.onCreate(Bundle savedInstanceState)");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_webview);
		mWebView = (WebView)findViewById(R.id.webView1);
		
		mWebView.getSettings().setJavaScriptEnabled(true);
		/// android url跳转  =============================================
		UserInfo mUserInfo = new UserInfo();
		mUserInfo.loadUserInfo(ContactUSActivity.this);
		String id = mUserInfo.id_of_kc;
		String uid = "";
		// A null or empty id leaves the uid parameter out entirely.
		if(id != null && !"".equals(id)){
		    	uid = "&feedback.uid="+id;
		}
		String tempMstr = "http://support.feedback.example:8080/feedback/list.action?feedback.productId=sky&feedback.clientVer="+Resource.v + uid + "&feedback.info=aboutsky";
		// Loading each clicked URL in the same view and returning true keeps every link inside
		// this WebView instead of opening a browser.
		mWebView.setWebViewClient(new WebViewClient(){
	    	@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            view.loadUrl(url);
	            return true;
	        }
	    });
		mWebView.loadUrl(tempMstr);
		
		// android url跳转 end ===========================================
	}
	
}
