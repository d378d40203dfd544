/*
 * Hides the difference between contact providers: subclasses supply column names, URIs and
 * queries, and InitialGetContact picks one by the SDK level, which is read once into nSdkVersion.
 * ChooseRule is the shared number cleanup the subclasses apply.
 */
package com.dordeza.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.util.regex.Pattern;

public abstract class GetContactStringAbstract{	
	
	private static final int nSdkVersion = Integer.parseInt(Build.VERSION.SDK);
	public abstract String onGetSelectName(final Cursor cursor);
	public abstract String getContacId();
	public abstract String getContacNumber();
	public abstract String getLookupName();
	public abstract Cursor onGetContacts(final Context mContext);
	public abstract String getContactId();
	public abstract Uri getContactUri();
	public abstract String getDisplayName();
	public abstract String[] onGetSelectNumber(final Context mContext, final Cursor cursor,String name);
	public abstract String[] getContacNumberByContactId( 
			final Context mContext,String phonehcontactid);
	public abstract Uri getContentUri(); 
	
	/**
	 * Strips -, # and + and returns the rest only when all of it matches regex, otherwise null.
	 * The \d{4,} alternative accepts any all-digit string of four or more, so 138-0013-8000 gives
	 * 13800138000, while 123 or a number with spaces gives null.
	 */
	public String ChooseRule(String Cnumber){
		String numberBack = null; 
		String regex = "(\\+??((010|02\\d{1}|0[3-9]\\d{2})\\d{5,}|\\d{4,}))";

		if(Cnumber!=null){
			String CompareS = Cnumber;
			/* delete - # + */
			CompareS = CompareS.replace("-", "").replace("#", "").replace("+", ""); 
			try{
			if(Pattern.matches(regex, CompareS)){
				numberBack = CompareS;
			}
			}catch (Exception e) {
				e.printStackTrace();
			}
		} 
		return numberBack;
	}

	
	public static GetContactStringAbstract InitialGetContact(){		
		GetContactStringAbstract GetThis ;
		// Levels above 6 get GetContactStringLaterThanAPI5; each call builds a new instance.
		if(nSdkVersion > 6){
			GetThis = new GetContactStringLaterThanAPI5();
		}else{
			GetThis = new GetContactStringEarlierThanAPI5();
		} 
		return GetThis;
	}
	
	
}
