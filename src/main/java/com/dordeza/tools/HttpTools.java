/*
 * Wraps the app's HTTP exchanges with its server and the device's contacts. Most request methods
 * build a query string signed with MD5 over the account and Resource.key, then hand it to a GET
 * helper. The helper opens an HttpURLConnection, directly or through the APN proxy, reads the
 * UTF-8 body and parses it into a JSONObject, returning null when nothing usable arrives. The
 * retrying helpers make up to three attempts and on the second one swap between direct and proxied
 * connections, flipping the shared Resource.is3Gwap flag. Contacts go up as Base64 vCards in a
 * POST and come back as a length-prefixed file. getOrderResult settles recharge orders kept in
 * Resource.
 */
package com.dordeza.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;

import com.dordeza.json.JSONArray;
import com.dordeza.json.JSONException;
import com.dordeza.json.JSONObject;
import com.dordeza.settings.Resource;
import com.dordeza.util.CustomLog;
import com.dordeza.util.Log;

import it.sauronsoftware.base64.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class HttpTools {
	private static String TAG = "HttpTools";

	public HttpTools() {
		CustomLog.i(TAG, "========HttpTools()==========");
	}
	
//	是否连接WIFI
	public boolean isWifi(Context mcontext){
		ConnectivityManager connMng = (ConnectivityManager) mcontext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, so the method then returns
		// false; otherwise only the type name "WIFI" gives true.
		NetworkInfo netInf = connMng.getActiveNetworkInfo();
		if (netInf!=null) {
			CustomLog.i(TAG, "网络类型为：" + netInf.getTypeName());
		}
		return netInf != null && "WIFI".equals(netInf.getTypeName());

	}
	
	/**
	 * Tries up to three times until the status is 200. It returns the parsed body, or null when
	 * every attempt fails or the body is not valid JSON. uri must already carry a query string,
	 * because the parameters added below start with '&'.
	 */
	public JSONObject doGetMethod(String uri,boolean bWifi) {
		URL url;
		HttpURLConnection httpconn;
		InputStream is = null;
		JSONObject jsonOuter = null;
		String jsonstr = null;
		int httpcode = -1;
		// tryTime runs 3, 2, 1. The value 2 marks the second attempt, which the proxy choice and
		// the flag flip below depend on.
		int tryTime = 3;	
		while (httpcode != HttpURLConnection.HTTP_OK && tryTime > 0) {
			CustomLog.i(TAG, "tryTime="+tryTime);
			String gProxyHost = null;
			try {
				// These are the system-wide APN proxy settings; the host is null when the active
				// APN has no proxy, and then every attempt connects directly.
				gProxyHost = android.net.Proxy.getDefaultHost();
				int gProxyPort = android.net.Proxy.getDefaultPort();
				CustomLog.i(TAG, "gProxyHost="+gProxyHost+" gProxyPort="+gProxyPort);
				boolean iProxy = false;
				java.net.Proxy mproxy = null;
				if (gProxyHost != null) {
					mproxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,
							new InetSocketAddress(gProxyHost, gProxyPort));
					iProxy = true;
				}
				 // For uri "/mobile/login?account=a&pwd=x&sign=y" the request becomes uri_prefix +
				 // that text + "&v=..&pv=..&brandid=" + product_id.
				 url = new URL(Resource.uri_prefix + uri + "&v="
						+ Resource.v + "&pv=" + Resource.pv + "&brandid="
						+ Resource.product_id);
				 CustomLog.i(TAG, "--URL-->" + url.getPath());
				// On WiFi the connection is always direct. Off WiFi with a proxy set: when is3Gwap
				// is true, attempts 1 and 3 go direct and attempt 2 uses the proxy. When it is
				// false, attempts 1 and 3 use the proxy and attempt 2 goes direct.
				if (bWifi) {
					httpconn = (HttpURLConnection) url.openConnection();
				} else {
					if (iProxy) {
						if (Resource.is3Gwap) {
							if (tryTime == 2) {
								Log.d("APN","user proxy,mproxy=" + mproxy.toString());
								httpconn = (HttpURLConnection) url.openConnection(mproxy);
							} else {
								httpconn = (HttpURLConnection) url.openConnection();
							}
						} else {
							if (tryTime == 2) {
								httpconn = (HttpURLConnection) url.openConnection();

							} else {
								Log.d("APN", "user proxy,mproxy=" + mproxy.toString());
								httpconn = (HttpURLConnection) url.openConnection(mproxy);

							}
						}
					} else {
						httpconn = (HttpURLConnection) url.openConnection();
					}
				}

				httpconn.setDoInput(true);
				// The 15-second connect and read limits apply to each attempt, so three failed
				// attempts can take well over half a minute.
				httpconn.setConnectTimeout(1000 * 15);
				httpconn.setReadTimeout(1000 * 15);
				httpconn.setRequestProperty("Accept-Charset", "utf-8");
				// getResponseCode sends the request. An IOException here skips the flag flip and
				// the body read, and the loop moves on to the next attempt.
				httpcode = httpconn.getResponseCode();
				int len = httpconn.getContentLength();

				// The flag flips once attempt 2 gets any status. Attempt 3, and the first attempt
				// of every later call, then use the mode attempt 2 used. Example: flag false →
				// attempt 1 proxied, attempt 2 direct, flip to true → attempt 3 direct.
				if (tryTime == 2) {
					Resource.is3Gwap = !Resource.is3Gwap;
				}
				// Any status other than 200 leaves jsonstr null and the loop tries again.
				if (httpcode == HttpURLConnection.HTTP_OK) {
					is = httpconn.getInputStream();
					jsonstr = convertStreamToString(is);
					CustomLog.d(TAG,"httpcode=" + httpcode + " ,len=" + len);
				}

			} catch (IOException e) {
				CustomLog.i(TAG, "doGetMethod IOException!");
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				CustomLog.i(TAG, "doGetMethod IllegalArgumentException !");
				e.printStackTrace();
			} finally {
				// convertStreamToString has already closed this stream after a read; closing it
				// again here only logs if that fails.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			tryTime--;
		}
		CustomLog.i(TAG, "tryTime="+tryTime);
		try {
			// The body is parsed once, after the loop. A JSONException is logged and null is
			// returned.
			if (jsonstr != null)
				jsonOuter = new JSONObject(jsonstr);
			
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		return jsonOuter;
	}

//	请求完整的URL
	public JSONObject doGetMethod3(String uri, boolean bWifi) {
		// Follows the retry, proxy and flag rules of doGetMethod, but uses uri unchanged as a
		// complete URL and limits each attempt to 10-second connect and read timeouts.
		URL url;
		HttpURLConnection httpconn;
		InputStream is = null;
		JSONObject jsonOuter = null;
		String jsonstr = null;
		int httpcode = -1;
		int tryTime = 3;
		while (httpcode != HttpURLConnection.HTTP_OK && tryTime > 0) {
			Log.i(TAG, "tryTime=" + tryTime);
			try {
				String gProxyHost = android.net.Proxy.getDefaultHost();
				int gProxyPort = android.net.Proxy.getDefaultPort();
				Log.d(TAG, "gProxyHost=" + gProxyHost + " gProxyPort=" + gProxyPort);
				boolean iProxy = false;
				java.net.Proxy mproxy = null;
				if (gProxyHost != null) {
					mproxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,
							new InetSocketAddress(gProxyHost, gProxyPort));
					iProxy = true;
				}

				url = new URL(uri);
				Log.i(TAG, "URL=" + url.getPath());
				if (bWifi) {
					httpconn = (HttpURLConnection) url.openConnection();
				} else {
					if (iProxy) {
						if (Resource.is3Gwap) {
							if (tryTime == 2) {
								Log.d("APN", "user proxy,mproxy="
										+ mproxy.toString());
								httpconn = (HttpURLConnection) url
										.openConnection(mproxy);
							} else {
								httpconn = (HttpURLConnection) url
										.openConnection();
							}
						} else {
							if (tryTime == 2) {
								httpconn = (HttpURLConnection) url
										.openConnection();

							} else {
								Log.d("APN","user proxy,mproxy=" + mproxy.toString());
								httpconn = (HttpURLConnection) url
										.openConnection(mproxy);

							}
						}
					} else {
						httpconn = (HttpURLConnection) url.openConnection();
					}
				}
				httpconn.setDoInput(true);
				httpconn.setConnectTimeout(1000 * 10);
				httpconn.setReadTimeout(1000 * 10);
				httpconn.setRequestProperty("Accept-Charset", "utf-8");
				httpcode = httpconn.getResponseCode();
				int len = httpconn.getContentLength();
				if (tryTime == 2) {
					Resource.is3Gwap = !Resource.is3Gwap;
				}
				if (httpcode == HttpURLConnection.HTTP_OK) {
					is = httpconn.getInputStream();
					jsonstr = convertStreamToString(is);
					Log.d(TAG,"httpcode=" + httpcode + " ,len=" + len);
				}
			} catch (IOException e) {
				Log.i(TAG, "doGetMethod IOException!");
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				Log.i(TAG, "doGetMethod IllegalArgumentException !");
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			tryTime--;
		}
		Log.i(TAG, "tryTime=" + tryTime);
		try {
			// Logs only the body length, or null when no body arrived.
			Log.i(TAG, "jsonstr=" + (jsonstr == null ? null : jsonstr.length()));
			if (jsonstr != null)
				jsonOuter = new JSONObject(jsonstr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonOuter;
	}
	
//	充值
	public JSONObject doGetMethod_reCharge(String uri,boolean bWifi) {


		// Makes a single attempt and never flips is3Gwap. Off WiFi with a proxy set, a true flag
		// means direct and a false flag means proxied, the same mapping as the first attempt in
		// the retrying helpers. The same URL suffix as doGetMethod is appended.
		URL url;
		HttpURLConnection httpconn;
		InputStream is = null;
		JSONObject jsonOuter = null;
		String jsonstr = null;
		try {
			String gProxyHost = android.net.Proxy.getDefaultHost();
			int gProxyPort = android.net.Proxy.getDefaultPort();
			CustomLog.i(TAG, "gProxyHost=" + gProxyHost + " gProxyPort="+ gProxyPort);
			boolean iProxy = false;
			java.net.Proxy mproxy = null;
			if (gProxyHost != null) {
				mproxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,
						new InetSocketAddress(gProxyHost, gProxyPort));
				iProxy = true;
			}
			url = new URL(Resource.uri_prefix + uri + "&v=" + Resource.v
							+ "&pv=" + Resource.pv + "&brandid="+ Resource.product_id);
			CustomLog.i(TAG, "URL---------->" + url.getPath());
			if (bWifi) {
				httpconn = (HttpURLConnection) url.openConnection();
			} else {
				if (iProxy) {
					if (Resource.is3Gwap)
						httpconn = (HttpURLConnection) url.openConnection();
					else
						httpconn = (HttpURLConnection) url.openConnection(mproxy);
				} else {
					httpconn = (HttpURLConnection) url.openConnection();
				}
			}

			httpconn.setDoInput(true);
			httpconn.setConnectTimeout(1000 * 15);// 设置超时时间
			httpconn.setReadTimeout(1000 * 15);
			httpconn.setRequestProperty("Accept-Charset", "utf-8");
			int httpcode = httpconn.getResponseCode();
			int len = httpconn.getContentLength();
			if (httpcode == HttpURLConnection.HTTP_OK) {
				is = httpconn.getInputStream();
				jsonstr = convertStreamToString(is);
				CustomLog.d(TAG, "httpcode=" + httpcode + " ,len=" + len);
			}

		} catch (IOException e) {
			CustomLog.i(TAG, "doGetMethod IOException!");
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			CustomLog.i(TAG, "doGetMethod IllegalArgumentException !");
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		try {
			if (jsonstr != null)
				jsonOuter = new JSONObject(jsonstr);

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return jsonOuter;
	}
	
	/**
	 * @param account
	 *            手机号
	 * @param pwd
	 *            密码
	 * @param bWifi
	 *            非WIFI时使用接入点代理
	 * @return UserInfo [ id_of_kc=用户号, password_of_kc=用户密码,
	 *         answer=接听电话号码,returncode=登录是否成功用，0表示登录成功，其他都是失败 ]
	 */
	public UserInfo Longin(String account, String pwd, boolean bWifi) {
		// returncode is 0 when "result" is "0", the numeric result otherwise, and -99 when no JSON
		// came back. Both the sign and the password hash use the raw inputs after trimming.
		UserInfo mUserInfo = new UserInfo();
		// The trimmed password is both hashed here and stored in password_of_kc. Later calls that
		// hash password_of_kc therefore send the same digest this login sent.
		pwd = pwd.trim();// 去掉前后空格
		// The account is URL-encoded in the query but enters the sign unencoded: sign =
		// MD5(account + Resource.key).
		String RealUrl = "/mobile/login?account=" + URLEncoder.encode(account) + "&pwd="
				+ MD5.md5(pwd) + "&sign=" + MD5.md5(account + Resource.key);
		JSONObject getObj = doGetMethod(RealUrl, bWifi);
		if (getObj != null) {
			String gResultOK = GetStringFromJSON(getObj, "result");
			if (gResultOK.equals("0")) {
				// 1 用户号 返回码
				mUserInfo.phonecard_number = GetStringFromJSON(getObj, "mobile");
				mUserInfo.id_of_kc = GetStringFromJSON(getObj, "uid");
				// 2 用户密码
				mUserInfo.password_of_kc = pwd;
				
				mUserInfo.answer = GetStringFromJSON(getObj, "caller");
				
				// balance_info is kept in the shared Resource field rather than in the returned
				// UserInfo.
				Resource.balanceInfo = GetStringFromJSON(getObj, "balance_info");
				Log.i(TAG, "Resource.balanceInfo login = " + Resource.balanceInfo);
				
				mUserInfo.returncode = 0;
				
				// msg is optional; any exception while reading it is swallowed and leaves the
				// previous loginmsg in place.
				try {
					Resource.loginmsg = GetStringFromJSON(getObj, "msg");
				} catch (Exception e) {}
			} else {
				// A non-numeric result makes parseInt throw NumberFormatException, which this
				// method does not catch.
				mUserInfo.returncode = Integer.parseInt(gResultOK);
			}
			// reason is read for success and failure alike. When it is absent, get throws and the
			// catch leaves return_season unchanged.
			try {
				Object gObjtemp = getObj.get("reason");
				if (gObjtemp!=null) {
					Resource.return_season = gObjtemp.toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mUserInfo.returncode = -99;
		}
		Log.i(TAG, "returncode1111111111111");
		return mUserInfo;
	}

	/**
	 * @param account
	 *            手机号
	 * @param pwd
	 *            密码
	 * @param bWifi
	 *            非WIFI时使用接入点代理
	 * @param callnumber
	 *            接听电话
	 * @return JSONObject
	 */
	public JSONObject Phonecall(String account, String pwd, boolean bWifi,
			String callnumber) {
		// kcid goes into the query as is, while the called number is URL-encoded. The sign follows
		// the MD5(account + key) rule used by most relative-path requests.
		String RealUrl = "/mobile/call?kcid=" + account + "&pwd="
				+ MD5.md5(pwd) + "&called_number=" + URLEncoder.encode(callnumber) + "&sign="
				+ MD5.md5(account + Resource.key);
		return doGetMethod(RealUrl, bWifi);
	}
	/**
	 * @param account
	 *            手机号
	 * @param pwd
	 *            密码
	 * @param bWifi
	 *            非WIFI时使用接入点代理
	 * @return JSONObject
	 */
	public JSONObject QueryMoney(String account, String pwd, boolean bWifi) {
		// newclient=1 is a fixed flag. As with the other relative paths, doGetMethod adds prefix,
		// v, pv and brandid.
		String RealUrl = "/mobile/search_balance?kcid=" + account + "&newclient=1&pwd="
				+ MD5.md5(pwd) + "&sign=" + MD5.md5(account + Resource.key);
		return doGetMethod(RealUrl, bWifi);
	}

	/**
	 * @param uid
	 *            用户ID
	 * @param oldpwd
	 *            用户原密码
	 * @param newpwd
	 *            用户新密码
	 * @param bWifi
	 *            非WIFI时使用接入点代理
	 * @return JSONObject
	 */
	public JSONObject updatePwd(String uid,String oldpwd,String newpwd,boolean bWifi){
		// Builds the full URL itself, with Resource.brandid rather than product_id, so it goes
		// through doGetMethod3, which appends nothing. Both passwords are RC4 hex strings instead
		// of MD5 digests.
		String RealUrl = Resource.uri_prefix + "/mobile/change_password?uid="+uid+"&oldpwd="+RC4.rc4HexOut(oldpwd)+"&newpwd="+RC4.rc4HexOut(newpwd)+"&sign="+MD5.md5(uid+Resource.key)+"&brandid="+Resource.brandid+"&pv="+Resource.pv+"&v="+Resource.v;
		return doGetMethod3(RealUrl, bWifi);
	}
	/**
	 * @param uid
	 *            用户ID
	 * @param pwd
	 *            用户密码
	 * @param bWifi
	 *            非WIFI时使用接入点代理
	 * @return JSONObject
	 */
	public JSONObject onlineSignIn(String uid,String pwd,boolean bWifi){
		// The sign here covers uid, the password's MD5 and the key: MD5(uid + MD5(pwd) + key). The
		// full URL is built locally for doGetMethod3.
		String RealUrl = Resource.uri_prefix + "/mobile/sign_in?uid="+uid+"&pwd="+MD5.md5(pwd)+"&sign="+MD5.md5(uid+(MD5.md5(pwd))+Resource.key)+"&brandid="+Resource.brandid+"&pv="+Resource.pv+"&v="+Resource.v;
		JSONObject getObj=doGetMethod3(RealUrl, bWifi);
		Log.i(TAG, "uri_prefix="+Resource.uri_prefix);
		return getObj;
	}
	

	/**
	 * @param account
	 *            手机号
	 * @param pwd
	 *            密码
	 * @param bWifi
	 *            非WIFI时使用接入点代理
	 * @param callnumber
	 *            新的接听号码
	 * @return JSONObject
	 */
	public JSONObject ReBind1(String account, String pwd, boolean bWifi,
			String callnumber) {
		// Sends the new answering number, URL-encoded. Rebind2 then completes the change with the
		// code the server issues.
		String RealUrl = "/mobile/change_phone?kcid=" + account + "&pwd="
				+ MD5.md5(pwd) + "&new_phone=" + URLEncoder.encode(callnumber) + "&sign="
				+ MD5.md5(account + Resource.key);
		return doGetMethod(RealUrl, bWifi);
	}

	/**
	 * @param account
	 *            手机号
	 * @param pwd
	 *            密码
	 * @param bWifi
	 *            非WIFI时使用接入点代理
	 * @param validateCode
	 *            确认码
	 * @return JSONObject
	 */
	public JSONObject Rebind2(String account, String pwd, boolean bWifi,
			String validateCode) {
		// The validation code goes into the query as given. The sign matches ReBind1's.
		String RealUrl = "/mobile/bind_new_phone?kcid=" + account + "&pwd="
				+ MD5.md5(pwd) + "&code=" + validateCode + "&sign="
				+ MD5.md5(account + Resource.key);
		return doGetMethod(RealUrl, bWifi);
	}
	
	/**
	 * @param account
	 *            手机号
	 * @param bWifi
	 *            非WIFI时使用接入点代理
	 * @return JSONObject
	 */
	public JSONObject GetPwdBack(String account, boolean bWifi) {
		// The phone number is URL-encoded in the query and raw inside the sign.
		String RealUrl = "/mobile/find_password?phone=" + URLEncoder.encode(account)
				+ "&sign=" + MD5.md5(account + Resource.key);
		return doGetMethod(RealUrl, bWifi);
	}
	
	/**
	 * @param account
	 *            手机号
	 * @param bWifi
	 *            非WIFI时使用接入点代理
	 * @return JSONObject
	 */
	public JSONObject Register(Context mcontext,String account, boolean bWifi) {
		// The invite code comes from the "inviete" key of the config.properties asset. If the
		// asset cannot be opened or read, the code stays empty and the request is still sent.
		String Getinvite = "";
		try {
			Properties properties = new Properties();
			InputStream in = mcontext.getAssets().open("config.properties");
			properties.load(in);
			in.close();
			
			Getinvite = properties.getProperty("inviete");
			CustomLog.i(TAG, "Getinvite: "+ Getinvite);
		} catch (Exception e) {

			e.printStackTrace();
		}

		// Only account + key is signed; the invite value is not part of the sign.
		String RealUrl = "/mobile/register?phone=" + URLEncoder.encode(account) + "&invite="+ Getinvite + "&sign=" + MD5.md5(account + Resource.key);
		return doGetMethod(RealUrl, bWifi);
	}

	/**
	 * 
	 * @param account
	 *            用户号
	 * @param paytype
	 *            付费方式
	 * @param goodstype
	 *            充值类型
	 * @param money
	 *            充值金额
	 * @param cardno
	 *            卡号
	 * @param cardpwd
	 *            卡密码
	 * @param bWifi
	 *            非WIFI时使用接入点代理
	 * @return JSONObject
	 */
	public JSONObject Recharege(String account, int paytype, int goodstype,
			String money, String cardno, String cardpwd, boolean bWifi) {
		// Card number and card password are URL-encoded; account and money go in as given. The
		// sign covers only account + key, not the amount or card data.
		String RealUrl = "/mobile/charge?src=" + Resource.recharge_src
				+ "&kcid=" + account + "&paytype=" + paytype + "&goodstype="
				+ goodstype + "&money=" + money + "&cardno=" + URLEncoder.encode(cardno)
				+ "&cardpwd=" + URLEncoder.encode(cardpwd) + "&sign="
				+ MD5.md5(account + Resource.key);
		return doGetMethod(RealUrl, bWifi);
	}

	/**
	 * @param isWifi
	 *            非WIFI时使用接入点代理
	 * @param id
	 *            上次读取的消息编号，为空时按kcid获取
	 * @return JSONObject
	 */
	public JSONObject GetSysMsg(boolean isWifi, String id, String kcid) {

		CustomLog.i(TAG, "HttpTools.GetSysMsg(boolean isWifi,String id)...");

		// With id null or empty, messages are requested by kcid. Any other id replaces that path
		// entirely. Example: id "12" gives "/sysmsg/s?&id=12&partner=...", and doGetMethod then
		// appends v, pv and brandid.
		String uri = "/sysmsg/?&kcid=" + kcid;
		if (!(id == null || id.equals(""))) {
			uri = "/sysmsg/s?" + "&id=" + id;
		}
		uri = uri + "&partner=" + Resource.uri_partner;
		return doGetMethod(uri, isWifi);
	}

	/**
	 * Returns the value through String.valueOf, so a numeric 0 becomes "0". A missing key throws
	 * JSONException, which is logged, and null is returned.
	 */
	public String GetStringFromJSON(JSONObject getObj, String item) {
		String getStr = null;
		try {
			CustomLog.i(TAG,"getObj.get(item):" + getObj);
			CustomLog.i(TAG, "getObj.get(item)item:" + item);
			Object obj = getObj.get(item);
			getStr = String.valueOf(obj);
			CustomLog.i(TAG, "getObj.get(item)getStr:" + getStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return getStr;
	}

	/**
	 * Decodes the stream as UTF-8 through a 512 KB buffer. readLine drops line breaks, so a
	 * multi-line body is joined into one line, which is harmless for JSON. The caller's stream is
	 * always closed here, and a read error gives null.
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"),
					1024 * 512);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (reader == null)
			return null;

		StringBuilder sb = new StringBuilder();
		String line = null;
		boolean haveException = false;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			haveException = true;
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (haveException) {

				return null;
			}
		}
		CustomLog.i(TAG, "convertStreamToString=" + sb.length());
		return sb.toString();
	}
	
	/**
	 * 判断SD卡是否存在
	 */
	public boolean isExistsSDcard()
	{
		String str = Environment.getExternalStorageState();
		// Only the MEDIA_MOUNTED state counts as present; read-only or removed storage gives
		// false.
		if (str.equals(Environment.MEDIA_MOUNTED)) {
			Log.i(TAG, "有SD卡");
			return true;// 有SD卡
		}else {
			return false;
		}
		
	}
	/**
	 * 生成文件，有SD卡时在SD卡路径，否则在数据路径
	 */
	public String creatFile(){
		// Uses Resource.datePath when no storage is mounted and Resource.sdPath otherwise. An
		// empty file is created if none exists; a failure is only logged, and the path is returned
		// either way.
		String tempFilePath;
		if (!isExistsSDcard()) {
			tempFilePath=Resource.datePath;
			File destDir = new File(tempFilePath);
			  if  (!destDir.exists()) {
				  Log.i(TAG, "没有存在。。");
			       try {
			    	   destDir.createNewFile();
					} catch (IOException e) {
					    e.printStackTrace();
					}
			   }
		}else{
			tempFilePath=Resource.sdPath;
			File file =new File(tempFilePath);
			if(!file.exists()){
				try {
					file.createNewFile();
				} catch (IOException e) {
					
					e.printStackTrace();
				}		
				}
			}
		return tempFilePath;
		}

	/**
	 * POST counterpart of the retrying GET helpers, with the same three attempts, proxy table and
	 * is3Gwap flip. Only a 10-second connect timeout is set. data must be non-null, because its
	 * length is read; the exceptions not caught inside leave through the throws clause.
	 */
	public static JSONObject sendPostRequest(String path, byte[] data,boolean bWifi) throws Exception{
		URL url ;
		InputStream in = null;
		HttpURLConnection httpconn;
		JSONObject jsonOuter = null;
		String jsonstr = null;
		int httpcode = -1;
		int tryTime = 3;
		while (httpcode != HttpURLConnection.HTTP_OK && tryTime > 0) {
			try {
				url =new URL(path);
				Log.i(TAG, "url="+url.getPath());
				String gProxyHost = android.net.Proxy.getDefaultHost();
				int gProxyPort = android.net.Proxy.getDefaultPort();
				boolean iProxy = false;
				java.net.Proxy mproxy = null;
				if (gProxyHost != null) {
					mproxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,
							new InetSocketAddress(gProxyHost, gProxyPort));
					iProxy = true;
				}
				if (bWifi) {
					httpconn = (HttpURLConnection) url.openConnection();
				} else {
					if (iProxy) {
						if (Resource.is3Gwap) {
							if (tryTime == 2) {
								httpconn = (HttpURLConnection) url.openConnection(mproxy);
							} else {
								httpconn = (HttpURLConnection) url.openConnection();
							}
						} else {
							if (tryTime == 2) {
								httpconn = (HttpURLConnection) url.openConnection();
							} else {
								httpconn = (HttpURLConnection) url.openConnection(mproxy);
							}
						}
					} else {
						httpconn = (HttpURLConnection) url.openConnection();
					}
				}
				//连接方式为POST
				httpconn.setRequestMethod("POST");
				httpconn.setConnectTimeout(1000*10);
				//如果通过POST发送的数据要真实大于0，必须设置
			    httpconn.setDoOutput(true); 
			//	表示content-type定义POST方式，浏览器传输数据类型
				httpconn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");

		//		设置请求内容的长度
				httpconn.setRequestProperty("Content-Length", String.valueOf(data.length));		
		//	通过输出流把数据发送到服务器
				OutputStream outStream = httpconn.getOutputStream();
				outStream.write(data);
				outStream.flush();
				outStream.close();
		//	通过输入流接收返回来的状态码
				httpcode = httpconn.getResponseCode();
				// Same flip as in doGetMethod: after attempt 2 gets a status, attempt 3 and later
				// calls start from the mode attempt 2 used.
				if (tryTime == 2) {
					Resource.is3Gwap = !Resource.is3Gwap; 
				}
				if (httpcode == HttpURLConnection.HTTP_OK) {
					in = httpconn.getInputStream();
					jsonstr = HttpTools.convertStreamToString(in);
				}
			}catch (IOException e) {
				e.printStackTrace();
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
			tryTime--;
		}

		try {
			if (jsonstr != null)
				jsonOuter = new JSONObject(jsonstr);
		} catch (JSONException e) {
			e.printStackTrace();
		}


		return jsonOuter;
		
		}

	/**
	 * Downloads the contacts file and returns a status code. -3 means no 200 response, -1 means
	 * the body ended before its first byte, and any other first byte is returned as is. For first
	 * byte 0, the result is 0 when the full payload was saved and -99 when it came up short. Off
	 * WiFi with a proxy set, every attempt here uses the proxy, and is3Gwap is neither read nor
	 * changed.
	 */
	public int doGetContacts(String uri,boolean bWifi,String uid) {
		int retCode = -3;
		URL url;
		HttpURLConnection httpconn;
		InputStream is = null;
		String jsonstr = null;
		int httpcode = -1;
		int tryTime = 3;	
		while (httpcode != HttpURLConnection.HTTP_OK && tryTime > 0) {
			Log.i(TAG, "tryTime="+tryTime);
			try {
				String gProxyHost = android.net.Proxy.getDefaultHost();
				int gProxyPort = android.net.Proxy.getDefaultPort();
				Log.d(TAG, "gProxyHost="+gProxyHost+" gProxyPort="+gProxyPort);
				boolean iProxy = false;
				java.net.Proxy mproxy = null;
				if (gProxyHost != null) {
					mproxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,
							new InetSocketAddress(gProxyHost, gProxyPort));
					iProxy = true;
				}
				 url = new URL(uri);
				 Log.i(TAG, "uri_prefix=" + url.getPath());
				if (bWifi) {
					httpconn = (HttpURLConnection) url.openConnection();
				} else {
					if (iProxy) {
						Log.d(TAG,"user proxy,mproxy=" + mproxy.toString());
						httpconn = (HttpURLConnection) url.openConnection(mproxy);
					} else {
						httpconn = (HttpURLConnection) url.openConnection();
					}
				}
				httpconn.setDoInput(true);
				httpconn.setConnectTimeout(1000 * 10);
				httpconn.setReadTimeout(1000 * 10);
				httpconn.setRequestProperty("Accept-Charset", "utf-8");
				httpcode = httpconn.getResponseCode();
				int len = httpconn.getContentLength();
				File tempFile;
				FileOutputStream writer;
				if (httpcode == HttpURLConnection.HTTP_OK) {
					is = httpconn.getInputStream();

					// The first body byte is a status. Only 0 is followed by a length and a
					// payload.
					retCode= is.read();
					Log.i(TAG, "retCode=" + retCode);
					switch (retCode) {
					case 0:
						int byte_1 = is.read();
						int byte_2 = is.read();
						int byte_3 = is.read();
						int byte_4 = is.read();
						// The four bytes form a big-endian length. Example: 00 00 04 00 gives
						// 1024.
						int buflen = ((byte_1 & 0xff) << 24) |
						             ((byte_2 & 0xff) << 16) |
						             ((byte_3 & 0xff) <<  8) |
						             ((byte_4 & 0xff) <<  0); 
						// A length below 5 writes no file and leaves retCode at 0.
						if (buflen>= 5){
							Log.i(TAG, "buflen=" +buflen);
							int temLen = 0;
							int tempContactsLen =0;
							tempContactsLen = buflen;
							String filepath=creatFile();
							Log.i(TAG, "filepath=" +filepath);
							
							/*                          .vcf文件生成                          */
							
							tempFile=new File(filepath);
							writer = new FileOutputStream(tempFile);
							// Reads 1 KB chunks until the count reaches buflen. At end of stream
							// read returns -1, and write(buf, 0, -1) then throws, which the catch
							// turns into a break. A count that ends anywhere but exactly buflen
							// gives -99.
							while (temLen < tempContactsLen) {
								try {
									byte[] buf = new byte[1024];
									int readedlen = is.read(buf);
									temLen+= readedlen;
									Log.i(TAG, "readedLen="+readedlen);
									writer.write(buf, 0, readedlen);
								} catch (Exception e) {
									e.printStackTrace();
									break;
								}
							}
							writer.close();
							Log.i(TAG,"totalReadedLen"+ temLen);
							if(temLen==buflen){
								retCode= 0;
							}else{
								retCode= -99;								//读取不完整
							}
						}
						
						break;

					default:
						break;
					}
					Log.d(TAG,"httpcode=" + httpcode + " ,len=" + len
							+ ",jsonstr=" + jsonstr);
				}
			} catch (IOException e) {
				Log.i(TAG, "doGetMethod IOException!");
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				Log.i(TAG, "doGetMethod IllegalArgumentException !");
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			tryTime--;
		}
		Log.i(TAG, "tryTime="+tryTime);
		return retCode;
	}
		
//返回一个String类型数据
	public String readContacts(Context mContext){
		// Concatenates the vCard of every contact into one string, looked up through each
		// contact's lookup key. A contact whose vCard cannot be read is skipped after its stack
		// trace is printed.
		String vCard="";
		ContentResolver cr = mContext.getContentResolver(); 		
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,null, null, null);
        Log.i(TAG,"通讯录总数:"+ cur.getCount());
		// Stores the local count in Resource.server_num. backup_contacts saves that value as the
		// server count after an upload succeeds, so this method has to run before it.
		Resource.server_num =cur.getCount();
        BackupInfo backupInfo=new BackupInfo();
        backupInfo.localNum=cur.getCount();
        backupInfo.saveLocalNum(mContext);
        if (cur.getCount()>0){
        while (cur.moveToNext()){           	
        	try {           				
        	String lookupKey = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
        	Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);//获取该联系人
        	AssetFileDescriptor fd = mContext.getContentResolver() .openAssetFileDescriptor(uri, "r");
        	FileInputStream fis = fd.createInputStream();
        	// The buffer is sized from the descriptor's declared length and filled by a single
        	// read call.
        	byte[] buf = new byte[(int) fd.getDeclaredLength()];
        	if (fis.read(buf)>0) {
        		vCard+=new String(buf);
			}
        	fis.close();
        	fd.close();
        	
        	} catch (Exception e) {
        		System.out.println(e.getStackTrace());
        		}
        	}
 		}
        cur.close();
        return vCard;
	} 
	
	/*                          通讯录备份                          */
	/*
	 * 备份联系人到服务器
	 */
	public String backup_contacts(UserInfo mUserInfo, String vcard, boolean isAutoBakup, Context mContext) {
		// Returns a message for the user: a success text, the server's reason, a server-error
		// text, or an empty string when an exception occurs.
		String msgString="";
		Long time=System.currentTimeMillis();
		StringBuilder sb=new StringBuilder();
		// Values in a HashMap, so the order of the query parameters follows its iteration order
		// and is not fixed.
		Map<String, String> map =new HashMap<String, String>();
		map.put("kcid", mUserInfo.id_of_kc);
		map.put("md5psw", MD5.md5(mUserInfo.password_of_kc));
		map.put("timestamp", time.toString());
		map.put("pv", Resource.pv);
		map.put("v", Resource.v);
		map.put("brandid", Resource.brandid);
		if (isAutoBakup) {
			map.put("type", "auto");
		}else{
			map.put("type", "manual");
		}
		// sign = MD5(kcid + MD5(password) + timestamp + key), using the same timestamp sent in the
		// query.
		map.put("sign", MD5.md5(mUserInfo.id_of_kc+(MD5.md5(mUserInfo.password_of_kc))+time+Resource.key));
		try {
			for(Map.Entry<String, String> entry : map.entrySet()) {
				sb.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(),"utf-8")).append('&');
			}
			// Drops the trailing '&'. The map always holds eight entries, so the builder is never
			// empty.
			sb.deleteCharAt(sb.length()-1);
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		// The body is the vCard text, Base64-encoded from UTF-8 and then URL-encoded, sent as the
		// form field "vcard=...".
		String s = Base64.encode(vcard, "utf-8");
		byte[] vcardData = null;
		try {
			String urlEncodeDataString = URLEncoder.encode(s);
			urlEncodeDataString = "vcard=" + urlEncodeDataString;
			vcardData = urlEncodeDataString.getBytes("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpTools mleon = new HttpTools();
		String url = Resource.uri_prefix + "/mobile/backup_contacts?" + sb.toString();
		try {
			JSONObject jObject = sendPostRequest(url, vcardData, mleon.isWifi(mContext));
			if (jObject != null) {
				try {
					Object gObject = jObject.get("result");
					if (gObject != null) {
						// result is parsed from its string form. 0 saves the backup date and
						// server count, clears the auto-backup flag and saves the user. Any other
						// value returns the server's reason text.
						int result = Integer.parseInt(String.valueOf(gObject));
						Log.i(TAG, "返回result" + result);
						switch (result) {
						case 0://成功
							Log.i(TAG, "备份成功！");
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 ");
							Date curDate = new Date(System.currentTimeMillis());//获取当前时间
							String str = formatter.format(curDate);
							BackupInfo backupInfo = new BackupInfo();
							backupInfo.backup_time = str;
							backupInfo.serverNum = Resource.server_num;
							backupInfo.saveServerNum(mContext);
							backupInfo.saveBackupTime(mContext);
							msgString = "上传通讯录成功！";
							mUserInfo.isAutoBackUpContact = false;
							mUserInfo.saveisAutoBackUpContact(mContext);
							mUserInfo.saveUserInfo(mContext);
							break;
						default:
							msgString = jObject.getString("reason");
							break;
						}
					} else {
						msgString = "服务器端程序异常";
					}
				} catch (Exception e) {
					Log.i(TAG, "Exception异常！");
					e.printStackTrace();
				}
			} else {
				msgString = "服务器端程序异常";
			}
		} catch (Exception e) {
			Log.i(TAG, "Exception异常2！");
			e.printStackTrace();
		}
		return msgString;
	}

/**更新通讯录信息
 * @param mUserInfo
 * @param mContext
 * @return
 */
	public int renew_contacts(UserInfo mUserInfo,Context mContext) {
		// Unlike the other requests, the sign here prefixes Resource.kctag: MD5(kctag + kcid +
		// key). The return value is doGetContacts' status code.
		String RealUrl = Resource.uri_prefix + "/mobile/renew_contacts?kcid="+mUserInfo.id_of_kc+"&pwd="+MD5.md5(mUserInfo.password_of_kc)+ "&pv="+Resource.pv+ "&v="+Resource.v+"&brandid="+Resource.brandid+"&sign="+ MD5.md5(Resource.kctag+mUserInfo.id_of_kc+Resource.key);
		return doGetContacts(RealUrl, isWifi(mContext),mUserInfo.id_of_kc);
	}

//	获取本地通讯录个数
	public int getContactsCount(Context mContext) {
		ContentResolver cr = mContext.getContentResolver(); 		
		// Counts contacts without reading any of them; the cursor is closed before returning.
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,null, null, null);
		int count = cur.getCount();
		cur.close();
		return count;
	}
	
//		获取充值结果
	 public static void getOrderResult(Context mcontext){
		 
		 // Settles pending recharge orders. The pipe-separated lists in Resource are moved into
		 // local arrays and cleared before the query, whatever its outcome. Each returned order is
		 // then sorted into success, pending or failure fields in Resource. When the response
		 // holds an order_list, the method sets showOrderNum and broadcasts
		 // orderListReason_action.
		 HttpTools mleon =new HttpTools();
		 UserInfo mUserInfo = new UserInfo();
		 mUserInfo.loadUserInfo(mcontext);
		 String getlist = Resource.order_list;
		 // The split needs "\\|" because a bare | is regex alternation. The three lists are
		 // parallel, and index j in orderList names the card in uidList[j] and pwdList[j], so they
		 // must hold equal counts.
		 String[] orderList = Resource.order_list.split("\\|");
		 String[] uidList =  Resource.uid_list.split("\\|");
		 String[] pwdList =  Resource.uid_pwd.split("\\|");
		 Log.i(TAG,"提交订单个数"+orderList.length+"保存的订单号"+  Resource.order_list);
		 Resource.order_list = "";
		 Resource.uid_list = "";
		 Resource.uid_pwd = "";
		 
		  // The original pipe-joined string is sent as order_list, and the server answers for all
		  // of those orders in one response.
		  JSONObject gObj = mleon.QueryOrder(getlist, mUserInfo.id_of_kc,
					mUserInfo.password_of_kc,mleon.isWifi(mcontext), Resource.product_id);
				if (gObj == null) {
					CustomLog.i(TAG, "返sdfsdfsfd");
				} else {
					try {
						com.dordeza.json.JSONArray oArray = gObj.getJSONArray("order_list");
						if (oArray != null) {
							 Log.i(TAG, "返回订单个数"+oArray.length());
							gObj.get("result");
							int index = 0;
							int len = oArray.length();
							int j;
							while (index < len) {
								Object gObjtemp = oArray.get(index);
								if (gObjtemp==null) {
									break;
								}
								index++;
								JSONObject mJSONObject2 = (JSONObject) gObjtemp;
								// Each server order is compared with every local order id. A match
								// picks its card and password by the same index j.
								for ( j = 0; j < orderList.length; j++) {
									Log.i(TAG, "mJSONObject2.get(orderid)"+mJSONObject2.get("orderid"));
									if (mJSONObject2.get("orderid").equals(orderList[j])) {
										Log.i(TAG, "mJSONObject2.getIntres"+mJSONObject2.getInt("res"));
										switch (mJSONObject2.getInt("res")) {
										case 0://充值成功
											// Lists grow by appending "|" + item when already
											// non-empty, or by starting with the item. The
											// matching text message grows by line breaks in the
											// same way.
											if (Resource.return_UID_true.length()>0) {
												Resource.return_UID_true = Resource.return_UID_true+"|"+uidList[j];
											}else{
												Resource.return_UID_true = uidList[j];
											}
											if (Resource.return_PWD_true.length()>0) {
												Resource.return_PWD_true = Resource.return_PWD_true+"|"+pwdList[j];
											}else{
												Resource.return_PWD_true = pwdList[j];
											}
											
											if (Resource.return_UID_true_string.length()>0) {
												Resource.return_UID_true_string =Resource.return_UID_true_string+"\n"+"卡号为:"+uidList[j]+"充值密码:"+pwdList[j]+"\n"+"已经充值成功！";
												Log.i(TAG, "AAAAAA");
											}else {
												Resource.return_UID_true_string ="卡号为:"+uidList[j]+"充值密码:"+pwdList[j]+"\n"+"已经充值成功！";
												Log.i(TAG, "BBBBBB");
											}
											
											Log.i(TAG, "CCCCCC");
											break;
											
										case 1://处理中
											// Still-processing orders are added to the legacy
											// lists and copied into this local mUserInfo.
											if (Resource.legacyOrderId.length()>0) {
												Resource.legacyOrderId = Resource.legacyOrderId+"|"+orderList[j];
												mUserInfo.orderID = Resource.legacyOrderId ;
											}else{
												Resource.legacyOrderId = orderList[j];
												mUserInfo.orderID = Resource.legacyOrderId;
											}
											if (Resource.legacyUid.length()>0) {
												Resource.legacyUid = Resource.legacyUid+"|"+uidList[j];
												mUserInfo.orderCard = Resource.legacyUid;
											}else{
												Resource.legacyUid = uidList[j];
												mUserInfo.orderCard = Resource.legacyUid;
											}
											if (Resource.legacyPwd.length()>0) {
												Resource.legacyPwd = Resource.legacyPwd+"|"+pwdList[j];
												mUserInfo.orderPwd = Resource.legacyPwd;
											}else{
												Resource.legacyPwd = pwdList[j];
												mUserInfo.orderPwd = Resource.legacyPwd;
											}
											Log.i(TAG, "DDDDDD");
											break;
										default://充值失败
											// The failure fields hold only the last failed card,
											// while return_UID_false_string collects every
											// failure.
											Resource.return_UID_false = uidList[j];
											Resource.return_PWD_false = pwdList[j];
											
											if (Resource.return_UID_false_string.length()>0) {
												Resource.return_UID_false_string = Resource.return_UID_false_string+"\n"+"卡号为:"+Resource.return_UID_false+"\n"+"充值密码:"+Resource.return_PWD_false+"\n"+"充值失败！";
												
											}else {
												Resource.return_UID_false_string ="\n"+"卡号为:"+Resource.return_UID_false+"\n"+"充值密码:"+Resource.return_PWD_false+"\n"+"充值失败！";
																								
											}
											Log.i(TAG, "EEEEEE");
											break;
										}
										
										
									}
								}
							}
							Log.i("legacy", Resource.legacyOrderId+"|"+Resource.legacyUid);
							Log.i("return", Resource.return_UID_true+"|"+Resource.return_UID_false+"|" );
							Resource.showOrderNum = 1;
							Intent intent2 = new Intent(Resource.orderListReason_action);
							mcontext.sendBroadcast(intent2);
						}else{
							Log.i(TAG, "返MMMMMMMMMM");
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}		 
	 }
		/**
		 * 查询话费充值订单
		 * 
		 * @param order_list
		 *            订单号       多个用"|"分开
		 * @param uid
		 *            用户ID
		 * @param pwd
		 *            密码
		 * @param bWifi
		 *            非WIFI时使用接入点代理
		 * @param brandid
		 *            品牌ID
		 * @return JSONObject
		 */

		public JSONObject QueryOrder(String order_list, String uid, String pwd,
				boolean bWifi, String brandid) {

			// Builds the full URL for doGetMethod3 and signs only uid + key. The password
			// parameter is not used in the request.
			String RealUrl = Resource.uri_prefix + "/mobile/traceorder?uid="
					+ uid + "&order_list=" + order_list + "&sign="
					+ MD5.md5(uid + Resource.key) + "&brandid=" + brandid;

			return doGetMethod3(RealUrl, bWifi);

		}

		public JSONObject SubmitMAC(String cid,String imei,String mac,boolean bWifi,Context mcontext) {
			// Sends cid, imei and mac to a fixed external endpoint through doGetMethod3. When
			// "code" is "1", saveSubmitMac records that the submission succeeded. A null response
			// or a missing code is caught and only logged.
			String RealUrl = "http://client.api.paojiao.cn/hezuo/installandroid.json?cid="
					+ cid + "&imei=" + imei + "&text=" + mac;

			JSONObject getObj = doGetMethod3(RealUrl, bWifi);
			try {
				if (getObj.getString("code").equals("1")) {
					(new UserInfo()).saveSubmitMac(mcontext, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return getObj;
			
		}
}
