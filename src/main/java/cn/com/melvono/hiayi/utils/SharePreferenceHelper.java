/*
 * Singleton wrapper around the private SharedPreferences file named hiayi, with typed save, read,
 * remove and clear calls. Each write goes through one shared Editor and uses commit, which writes
 * synchronously on the calling thread; reads return false, null, 0 or 0L for absent keys. The
 * first getInstance call fixes the file through its Context, and later Contexts are ignored.
 */
package cn.com.melvono.hiayi.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceHelper {
	
	private static SharePreferenceHelper instance;
	private SharedPreferences mSharedPreferences;
	/**
	 * Static yet assigned only in the private constructor, which getInstance runs only while no
	 * instance exists.
	 */
	private static SharedPreferences.Editor editor;	
	
	//SharedPreferences	
	public final String IS_FIRST_LOAD = "first_load";	
	public final String LOGIN_PHONE = "login_phone";
	/**
	 * The static keys can be read without an instance; the other key fields need getInstance
	 * first.
	 */
	public static final String COLUMN_LOGIN_STATE = "login_state";
	public final String USER_TYPE = "user_type";
	public static final String DOWNLOAD_ID = "download_id";
	
	private SharePreferenceHelper(Context mContext){
		mSharedPreferences = mContext.getSharedPreferences("hiayi", Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
	}
	
	public static SharePreferenceHelper getInstance(Context mContext){
		if(instance == null){
			instance = new SharePreferenceHelper(mContext);
		}
		return instance;
	}

	public void saveBooleanPreferData(String key, boolean values){
		editor.putBoolean(key, values);
		editor.commit();
	}
	
	public boolean getBooleanPreferData(String key){
		return mSharedPreferences.getBoolean(key, false);
	}
	
	
	public void saveStringPreferData(String key, String values){
		editor.putString(key, values);
		editor.commit();
	}
	
	public String getStringPreferData(String key){
		return mSharedPreferences.getString(key, null);
	}
	
	public void saveIntegerPreferData(String key, int values){
		editor.putInt(key, values);
		editor.commit();
	}
	
	public int getIntegerPreferData(String key){
		return mSharedPreferences.getInt(key, 0);
	}
	
	public long getLongPreferData(String key){
		return mSharedPreferences.getLong(key, 0);
	}
	
	public void saveLongPreferData(String key, long values){
		editor.putLong(key, values);
		editor.commit();
	}

	public void removeKeyPreferData(String key){
		editor.remove(key);
		editor.commit();
	}
	
	public void clearPreferData(){
		// Removes every key in the hiayi file, including login and first-load values.
		editor.clear();
		editor.commit();
	}
	
}
