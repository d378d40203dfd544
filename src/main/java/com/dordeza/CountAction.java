/*
 * Uploads the accumulated action log in Resource.allJsonArrayObject to the server, then asks for
 * the service to stop. onCreate starts a worker thread that loads the saved user info and calls
 * postcountAction. postcountAction builds signed form parameters, posts them through
 * sendPostRequest, and clears the shared log only when the server answers with result 0.
 * sendPostRequest URL-encodes the parameters and makes up to three POST attempts, picking a direct
 * or proxy connection for each one, and parses a 200 body into a JSONObject. convertStreamToString
 * decodes that body as UTF-8.
 */
package com.dordeza;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dordeza.json.JSONArray;
import com.dordeza.json.JSONException;
import com.dordeza.json.JSONObject;
import com.dordeza.settings.Resource;
import com.dordeza.tools.HttpTools;
import com.dordeza.tools.MD5;
import com.dordeza.tools.UserInfo;
import com.dordeza.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class CountAction extends Service {
	Context mContext = this;
	String TAG ="countAction";
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}	
	/**
	 * Sends the shared action array under key "AList" together with the account id, the MD5 of the
	 * password, a timestamp and a sign, then logs the meaning of the server's "result" code. The
	 * finally block asks to stop the service matching action com.dordeza.count.action on every
	 * path, so one start gives one upload.
	 */
	public boolean postcountAction(UserInfo mUserInfo) {
		JSONObject allJsonObject = new JSONObject();
		try {
			allJsonObject.put("AList", Resource.allJsonArrayObject);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The one timestamp value is sent as "timestamp" and also goes into the sign, so both
		// carry the same time.
		Long time = System.currentTimeMillis();
		String mpwd;
		Map<String, String> params = new HashMap<String, String>();
		params.put("kcid", mUserInfo.id_of_kc);
		MD5 m1 = new MD5();
		mpwd = m1.md5(mUserInfo.password_of_kc);
		params.put("md5psw", mpwd);
		params.put("timestamp", time.toString());
		params.put("pv", Resource.pv);
		params.put("v", Resource.v);
		params.put("brandid", Resource.kctag);
		MD5 m2 = new MD5();
		mpwd = m2.md5(mUserInfo.password_of_kc);
		// The sign is the MD5 of brand tag, account id, password MD5, timestamp and Resource.key
		// joined with no separators; any change in order or content changes the digest.
		String sign = Resource.kctag + mUserInfo.id_of_kc + mpwd + time + Resource.key;
		MD5 m3 = new MD5();
		sign = m3.md5(sign);
		params.put("sign",sign);
		params.put("action_list", allJsonObject.toString());
		String posturl = Resource.uri_prefix + "/mobile/action_statistics?";
		HttpTools mleon = new HttpTools();
		JSONObject resultJsonObject = null;
		try {
			resultJsonObject = sendPostRequest(posturl, params, "utf-8",
					mleon.isWifi(mContext));
			if (resultJsonObject != null) {					
				try {
					Object gObject = resultJsonObject.get("result");
					if (gObject != null) {
						// Going through String.valueOf accepts either a numeric or a string
						// "result"; a non-numeric value throws NumberFormatException, which the
						// generic catch below absorbs.
						int result = Integer.parseInt(String.valueOf(gObject));
						switch (result) {
						case 0:
							Log.i(TAG, "上传成功！");
							// Only code 0 replaces the shared array with an empty one; with every
							// other code the entries stay and are sent again on a later start.
							Resource.allJsonArrayObject = new JSONArray();
							break;
						case 1:
							Log.i(TAG, "数据操作失败！");
							break;
						case -1:
							Log.i(TAG, "参数不完整！");
							break;
						case -2:
							Log.i(TAG, "用户账号密码有误！");
							break;
						case -6:
							Log.i(TAG, "签名参数有误！");
							break;
						case -3:
							Log.i(TAG, "产品类别有误，不符合标准！");
							break;
						default:
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}	
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			Intent postActionIntent = new Intent("com.dordeza.count.action");	
			stopService(postActionIntent);
		}
	}
	@Override
	public void onCreate() {
		 // The network call runs off the main thread, so onCreate returns at once.
		 new Thread(new Runnable() {
				public void run() {
					UserInfo mUserInfo = new UserInfo();
					mUserInfo.loadUserInfo(mContext);
					postcountAction(mUserInfo); 
				}
			}).start();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Returns null when no attempt gets HTTP 200 or when the body is not valid JSON. enc is used
	 * only by URLEncoder; the encoded body is plain ASCII, so getBytes() keeps it unchanged.
	 */
	public static JSONObject sendPostRequest(String path,
			Map<String, String> params, String enc, boolean bWifi) throws Exception {
		String jsonstr = null;		
		JSONObject json = null;
		StringBuilder sb = new StringBuilder();
		if (params != null && !params.isEmpty()) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append(entry.getKey()).append('=')
						.append(URLEncoder.encode(entry.getValue(), enc))
						.append('&');
			}
			// Drops the trailing '&', e.g. "v=1&pv=2&" becomes "v=1&pv=2".
			sb.deleteCharAt(sb.length() - 1);
		}
		
		String gProxyHost = "";
		int gProxyPort = -1;
		InputStream is = null;
		int tryTime = 3;
		int httpcode = -1;
		// tryTime counts 3, 2, 1 and is decremented in the finally block, so the middle attempt is
		// the one that sees tryTime == 2; a 200 ends the loop early.
		while(httpcode != 200 && tryTime > 0){
			HttpURLConnection conn = null;
			try{
				byte[] entitydata = sb.toString().getBytes();
				URL url = new URL(path);
				boolean iProxy = false;
				gProxyHost = android.net.Proxy.getDefaultHost();
				gProxyPort = android.net .Proxy.getDefaultPort();
				Proxy mproxy = null;
				// A proxy is built only when Android reports a default proxy host.
				if (gProxyHost != null){
					mproxy=new Proxy(Proxy.Type.HTTP,new InetSocketAddress(gProxyHost,gProxyPort));
					iProxy = true;
				}	
				
				// 第二次尝试时切换直连/代理方式
				// On Wi-Fi, or when no system proxy is set, every attempt connects directly.
				// Otherwise, with is3Gwap true, only the second attempt uses the proxy; with it
				// false, only the second attempt connects directly.
				if(bWifi){
					conn = (HttpURLConnection) url.openConnection();
				}else if(iProxy){
					if(Resource.is3Gwap){
						if(tryTime == 2){
							conn = (HttpURLConnection) url.openConnection(mproxy);
						}else{
							conn = (HttpURLConnection) url.openConnection();
						}
					}else{
						if(tryTime == 2){
							conn = (HttpURLConnection) url.openConnection();
						}else{
							conn = (HttpURLConnection) url.openConnection(mproxy);
						}
					
					}
				}else{
					conn = (HttpURLConnection) url.openConnection();
				}		
				conn.setRequestMethod("POST");
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setRequestProperty("Content-Length", String.valueOf(entitydata.length));
	
				OutputStream outStream = conn.getOutputStream();
				outStream.write(entitydata);
				outStream.flush();
				outStream.close();
				httpcode = conn.getResponseCode();
				// The flag flips only after the second attempt has obtained a response code.
				// Example: is3Gwap false, attempt 1 through the proxy throws, attempt 2 connects
				// directly and gets 200, the flag becomes true, and the next request then goes
				// direct on attempts 1 and 3.
				if(tryTime == 2){
					Resource.is3Gwap = !Resource.is3Gwap;
				}	
				if (httpcode == 200) {
					is = conn.getInputStream();

					jsonstr = convertStreamToString(is);
				}
			}catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
				tryTime--;
			}
		}
			
		// jsonstr stays null when no attempt got 200, and then json stays null too.
		if (jsonstr != null) {
			try {
				json = new JSONObject(jsonstr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}
	public static String convertStreamToString(InputStream is) {
		String str = "";
		try {
			ByteArrayOutputStream byteOs = new ByteArrayOutputStream(1024);
			int ch = -1;
			// Collects every byte before decoding the whole buffer as UTF-8, so multibyte
			// characters are never split. On an exception the method returns "", and new
			// JSONObject("") in sendPostRequest then fails and yields null.
			while ((ch = is.read()) != -1) {
				byteOs.write(ch);
			}
			str = new String(byteOs.toByteArray(), "utf-8");
			byteOs.close();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("TAG", "convertStreamToString=" + str);
		return str;
	}
}
