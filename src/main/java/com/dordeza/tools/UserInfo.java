/*
 * Holds account, phone card, order and setting values as public fields and stores them in one
 * private SharedPreferences file named by Resource.PREFS_NAME. Each save method writes a chosen
 * group of fields, or a passed value, under Resource keys and commits synchronously. The load
 * methods read those values back, so a caller sets fields before saving and calls loadUserInfo
 * before reading them. Every method except hasAccount returns early with no write, or with a
 * default result, when the context is null.
 */
package com.dordeza.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordeza.settings.Resource;
import com.dordeza.util.CustomLog;

/**
 * The User Infomation
 *
 */
public class UserInfo {
	private static String TAG = "UserInfo";  
	public String phonecard_number = ""; 
	public String phonecard_imsi = "";
	public String id_of_kc = "";
	public String password_of_kc = "";
	/**
	 * calldisp and validityTime start as null, so saving either before it is set stores null under
	 * its key.
	 */
	public String calldisp;
	public String validityTime;
	public long lastcall = 0;
	/**
	 * -999 stays the value until a caller assigns one; no method here stores or loads returncode.
	 */
	public int returncode = -999;
	public String answer = "";
	public String orderID = "";
	public String orderCard = "";
	public String orderPwd = "";
	public boolean isSubmitMac =false;
	public boolean isAutoBackUpContact = true;

	public UserInfo()
	{
		CustomLog.i(TAG, "==============UserInfo=================");
	}
	public boolean loadisSubmitMac(Context context) {
		
		// Reads the stored flag with the field as fallback but, unlike loadisAutoBackUpContact,
		// leaves the field unchanged.
		if(context == null) return false;
		
		SharedPreferences settings = context.getSharedPreferences(Resource.PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(Resource.PREFS_SUBMITMAC, isSubmitMac);
	}
	
	/**
	 * Stores the bol argument, not the isSubmitMac field, so the field and the stored flag can
	 * differ after this call.
	 */
	public void saveSubmitMac(Context context,boolean bol) {
		if(context == null) return ;
		SharedPreferences settings = context.getSharedPreferences(Resource.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(Resource.PREFS_SUBMITMAC,bol);
		editor.commit();
	}	
	
	/**
	 * Returns "" for a null context but null when the key was never written, so callers must
	 * handle both.
	 */
	public String loadCallDisp(Context context) {
		if(context == null) return "";
		SharedPreferences settings = context.getSharedPreferences(Resource.PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString(Resource.PREFS_CALLDISP, null);
	}
	
	/**
	 * 查看本地id和密码是否合法
	 * 
	 * */

	public boolean hasAccount(Context context){
		boolean has = false;
		SharedPreferences settings = context.getSharedPreferences(Resource.PREFS_NAME, Context.MODE_PRIVATE);
		String id = settings.getString(Resource.PREFS_ID_OF_KC, null);
		String pwd = settings.getString(Resource.PREFS_PASSWORD_OF_KC, null);
		if(id != null && pwd != null){
			if(id.length() > 2 && pwd.length() > 2)
				has = true;
			else
				has = false;
		}else{
			has = false;
		}
		return has;
	}
	
	public void saveCalldisp(Context context) {
		if(context == null) return ;
		SharedPreferences settings = context.getSharedPreferences(Resource.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(Resource.PREFS_CALLDISP, calldisp);
		editor.commit();
	}
	
	public void tostring()
	{
		// The password is written as *** so the log never contains it.
		CustomLog.i(TAG, "phonecard_number="+phonecard_number+" ,phonecard_imsi="+phonecard_imsi+" ,id_of_kc="
				+id_of_kc+" ,password_of_kc=***" +" ,returncode="+returncode+",answer="+answer);
	}
	
	
	
	/**
	 * Writes the five account fields; order fields, lastcall and validityTime go through their own
	 * save methods.
	 */
	public void saveUserInfo(Context context)
	{
		if(context == null) return ;
		SharedPreferences settings = context.getSharedPreferences(Resource.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putString(Resource.PREFS_PHONECARD_IMSI, phonecard_imsi);
		editor.putString(Resource.PREFS_PHONECARD_NUMBER, phonecard_number);
		editor.putString(Resource.PREFS_ID_OF_KC, id_of_kc);
		editor.putString(Resource.PREFS_PASSWORD_OF_KC, password_of_kc);
		editor.putString(Resource.PREFS_ANSWER, answer);
		editor.commit();
	}
	
	public void saveOrderInfo(Context context)
	{
		if(context == null) return ;
		SharedPreferences settings = context.getSharedPreferences(Resource.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(Resource.ORDERID, orderID);
		editor.putString(Resource.ORDERCARD, orderCard);
		editor.putString(Resource.ORDERPWD, orderPwd);
		editor.commit();
	}

	
	public void saveLastcallTIme(Context context)
	{
		if(context == null) return ;
		SharedPreferences settings = context.getSharedPreferences(Resource.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(Resource.PREFS_LAST_CALLRECORD, lastcall);
		editor.commit();
	}
	

	public void saveValidityTime(Context context) {
		if(context == null) return ;
		SharedPreferences settings = context.getSharedPreferences(Resource.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(Resource.PREFS_VALIDITY_TIME, validityTime);
		editor.commit();
	}
	
	public String loadValidityTime(Context context) {
		if(context == null) return "";
		SharedPreferences settings = context.getSharedPreferences(Resource.PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString(Resource.PREFS_VALIDITY_TIME, null);
	}
	
	/**
	 * Clears the same five keys saveUserInfo writes by storing empty strings; the in-memory fields
	 * keep their values.
	 */
	public void setUserinfoNull(Context context) {
		if(context == null) return ;
		SharedPreferences settings = context.getSharedPreferences(Resource.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(Resource.PREFS_PHONECARD_IMSI, "");
		editor.putString(Resource.PREFS_PHONECARD_NUMBER, "");
		editor.putString(Resource.PREFS_ID_OF_KC, "");
		editor.putString(Resource.PREFS_PASSWORD_OF_KC, "");
		editor.putString(Resource.PREFS_ANSWER, "");
		editor.commit();
	}
	
	/**
	 * Updates only the stored number; phonecard_number keeps its old value until loadUserInfo
	 * runs.
	 */
	public void saveNewPhoneNumber(Context context,String Newphone) {
		if(context == null) return ;
		SharedPreferences settings = context.getSharedPreferences(Resource.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(Resource.PREFS_PHONECARD_NUMBER, Newphone);
		editor.commit();
		
	}
	
	/**
	 * Overwrites the fields from storage; calldisp, validityTime and both boolean flags are not
	 * read here.
	 */
	public void loadUserInfo(Context context)
	{
		if(context == null) return ;
		SharedPreferences settings = context.getSharedPreferences(Resource.PREFS_NAME, Context.MODE_PRIVATE);
		// IMSI and number default to null when absent, so they can be null afterwards, while the
		// other strings default to "".
		phonecard_imsi = settings.getString(Resource.PREFS_PHONECARD_IMSI, null);
		phonecard_number = settings.getString(Resource.PREFS_PHONECARD_NUMBER, null);
		id_of_kc = settings.getString(Resource.PREFS_ID_OF_KC, "");
		password_of_kc = settings.getString(Resource.PREFS_PASSWORD_OF_KC, "");
		lastcall = settings.getLong(Resource.PREFS_LAST_CALLRECORD, 0);
		CustomLog.i(TAG, "loadUserInfo lastcall="+lastcall);
		answer = settings.getString(Resource.PREFS_ANSWER, "");
		orderID = settings.getString(Resource.ORDERID, "");
		orderCard = settings.getString(Resource.ORDERCARD, "");
		orderPwd = settings.getString(Resource.ORDERPWD, "");
		
		if(phonecard_imsi!=null)
		{
			phonecard_imsi = phonecard_imsi.trim();
		}
		
		if(phonecard_number!=null)
			phonecard_number = phonecard_number.trim();
		
		// The length test runs before trimming: "  1234" (6 chars) is kept and becomes "1234",
		// while "12345" is replaced by "".
		if(id_of_kc != null && id_of_kc.length() >= 6)
			id_of_kc = id_of_kc.trim();
		else
			id_of_kc = "";
		
		if(password_of_kc != null)
			password_of_kc = password_of_kc.trim();
		tostring();

	}
	
	public void saveisAutoBackUpContact(Context context) {
		if(context == null) return ;
		SharedPreferences settings = context.getSharedPreferences(Resource.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(Resource.isAutoBackUpContact,isAutoBackUpContact);
		editor.commit();
	}
	
	/**
	 * Unlike loadisSubmitMac, this writes the stored value back into the field, and a null context
	 * just returns the current field.
	 */
	public boolean loadisAutoBackUpContact(Context context) {
		if(context == null) return isAutoBackUpContact;
		SharedPreferences settings = context.getSharedPreferences(Resource.PREFS_NAME, Context.MODE_PRIVATE);
		isAutoBackUpContact = settings.getBoolean(Resource.isAutoBackUpContact,isAutoBackUpContact);
		return isAutoBackUpContact;
	}
}
