/*
 * Holds a registration mode number, default 3, and persists it under Resource.REGISTER_MODE in the
 * private preferences file Resource.REGISTER_TABLE. setRegisterMode changes only memory until
 * saveRegisterMode commits it.
 */
package com.dordeza.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordeza.settings.Resource;

/**
 * 基础信息定义
 * 
 */
public class BaseInfo {
	private static String TAG = "BaseInfo";
	
	/**
	 * 建号模式
	 */
	public int registerMode = 3;

	public int getRegisterMode() {
		return registerMode;
	}

	public void setRegisterMode(int registerMode) {
		this.registerMode = registerMode;
	}
	
	public void saveRegisterMode(Context context) {
		if (context == null)
			return;
		SharedPreferences settings = context.getSharedPreferences(Resource.REGISTER_TABLE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(Resource.REGISTER_MODE, registerMode);
		editor.commit(); // Don't forget to commit your edits!!!
	}

	/**
	 * A missing key or a null context keeps the current field value, so the default 3 applies only
	 * if nothing set the field first.
	 */
	public int loadRegisterMode(Context context) {
		if (context == null)
			return registerMode;
		SharedPreferences settings = context.getSharedPreferences(Resource.REGISTER_TABLE, Context.MODE_PRIVATE);
		registerMode = settings.getInt(Resource.REGISTER_MODE, registerMode);
		return registerMode;
	}
}
