/*
 * Persists backup settings in the private SharedPreferences file named by Resource.BACKUP_TABLE,
 * each instance field mirroring one stored key. Load methods copy stored values into the fields,
 * and save methods write the fields back with commit. So callers set a field before calling its
 * save method, and call a load method before reading a field. saveBackup and loadBackup cover the
 * two counts and two times; the auto-backup flag and the single values have their own methods.
 */
package com.dordeza.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordeza.settings.Resource;
import com.dordeza.util.Log;

/**
 * 用户定义备份的信息
 * 
 */
public class BackupInfo {
	
	/**
	 * Defaults to true, which is also the fallback when the flag has never been stored.
	 */
	public boolean select_auto_backupicon = true;
	private static String TAG = "BackupInfo";
	public int localNum = 0;
	public int serverNum = 0;
	public String backup_time = "";
	public String rew_backup_time = "";
	
	public BackupInfo(){
		Log.i(TAG,"==============BackupInfo=================");
	}
	/**
	 * Writes both counts and both times in one commit, which writes synchronously; its boolean
	 * result is ignored. The auto-backup flag is not part of this write.
	 */
	public void saveBackup(Context context) {

		if (context == null)
			return;

		SharedPreferences settings = context.getSharedPreferences(Resource.BACKUP_TABLE, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		editor.putInt(Resource.LOCALNUM, localNum);
		editor.putInt(Resource.SERVERNUM, serverNum);
		editor.putString(Resource.BACKUP_TIME, backup_time);
		editor.putString(Resource.REW_BACKUP_TIME,rew_backup_time);
		
		editor.commit(); // Don't forget to commit your edits!!!
	}

	public void loadBackup(Context context) {
		if (context == null)
			return;
		SharedPreferences settings = context.getSharedPreferences(Resource.BACKUP_TABLE, Context.MODE_PRIVATE);

		// Missing keys fall back to 0 and "", not to the current field values, so loading
		// overwrites anything set beforehand.
		localNum = settings.getInt(Resource.LOCALNUM, 0);
		serverNum = settings.getInt(Resource.SERVERNUM, 0);
		backup_time = settings.getString(Resource.BACKUP_TIME, "");
		rew_backup_time = settings.getString(Resource.REW_BACKUP_TIME, "");
	}

	/**
	 * 加载是否自动备份的选项
	 * @param context
	 * @return  boolean
	 */
	public boolean loadSelect_auto_backupicon(Context context) {
		if (context == null)
			return false; 
		
		SharedPreferences settings = context.getSharedPreferences(Resource.BACKUP_TABLE, Context.MODE_PRIVATE);

		// The second read uses the just-updated field as its default, so the return value always
		// equals the field. A null context returns false and leaves the field as it was.
		select_auto_backupicon = settings.getBoolean(Resource.SELECT_AUTO_BACKUPICON, select_auto_backupicon);
		return settings.getBoolean(Resource.SELECT_AUTO_BACKUPICON, select_auto_backupicon);
	}
	
	/**
	 * 保存是否自动备份的选项
	 * @param context
	 */
	public void saveSelect_auto_backupicon(Context context) {
		
		// Unlike the load methods, this and the single-value save methods below have no null
		// check, so the context must be non-null.
		SharedPreferences settings = context.getSharedPreferences(Resource.BACKUP_TABLE, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean(Resource.SELECT_AUTO_BACKUPICON, select_auto_backupicon);

		editor.commit(); // Don't forget to commit your edits!!!
	}
	
	/**
	 * 加载备份时间
	 * @param context
	 * @return String
	 */
	public String loadBackTime(Context context) {
		if (context == null)
			return "";
		SharedPreferences settings = context.getSharedPreferences(Resource.BACKUP_TABLE, Context.MODE_PRIVATE);

		// Falls back to the current field when the key is missing; a null context returns ""
		// without touching the field.
		backup_time = settings.getString(Resource.BACKUP_TIME, backup_time);
		return settings.getString(Resource.BACKUP_TIME, backup_time);
	}
	public void saveBackupTime(Context context) {
		SharedPreferences settings = context.getSharedPreferences(Resource.BACKUP_TABLE, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		editor.putString(Resource.BACKUP_TIME, backup_time);

		editor.commit(); // Don't forget to commit your edits!!!
	}
	
	public void saveRewBackupTime(Context context) {
		SharedPreferences settings = context.getSharedPreferences(Resource.BACKUP_TABLE, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		editor.putString(Resource.REW_BACKUP_TIME, rew_backup_time);

		editor.commit(); // Don't forget to commit your edits!!!
	}
	
	public void saveServerNum(Context context) {
		SharedPreferences settings = context.getSharedPreferences(Resource.BACKUP_TABLE, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		editor.putInt(Resource.SERVERNUM, serverNum);

		editor.commit(); // Don't forget to commit your edits!!!
	}
	public void saveLocalNum(Context context) {
		SharedPreferences settings = context.getSharedPreferences(Resource.BACKUP_TABLE, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		editor.putInt(Resource.LOCALNUM, localNum);

		editor.commit(); // Don't forget to commit your edits!!!
	}
}
