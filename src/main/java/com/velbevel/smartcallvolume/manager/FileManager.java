/*
 * Keeps one private SharedPreferences file, named by Config.PERFERENCES_NAME, behind a lazily
 * created single instance, so every caller reads and writes the same store. Each setter opens an
 * editor, writes or removes one key and commits synchronously, so the value is on disk when the
 * call returns. Each getter returns the caller's default when the key is absent.
 */
package com.velbevel.smartcallvolume.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.velbevel.smartcallvolume.config.Config;
import com.velbevel.smartcallvolume.config.SmartCallVoluemApplication;

/**
 * @category singleton
 */
public class FileManager {
	public static final String TAG = FileManager.class.getSimpleName();

	private static FileManager sInstance;
	
	private SharedPreferences mPerferences;
	
	//constructor
	private FileManager(){
		// Dereferences SmartCallVoluemApplication.sAppContext, so that field must be set before
		// the first getInstance call.
		mPerferences = SmartCallVoluemApplication.sAppContext.getSharedPreferences(Config.PERFERENCES_NAME, Context.MODE_PRIVATE);
	}
		
	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static FileManager getInstance(){
		if(null == sInstance){
			sInstance = new FileManager();
		}
		return sInstance;
	}
	
	public void setStringValue(String key, String value){
		Editor editor = mPerferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public String getStringValue(String key, String defult){
		return mPerferences.getString(key, defult);
	}
	public void setIntValue(String key, int value){
		Editor editor = mPerferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public int getIntValue(String key, int defult){
		return mPerferences.getInt(key, defult);
	}

	/**
	 * Removes a key of any type; the service uses it for string and int keys.
	 */
	public void clearValue(String key) {
		Editor editor = mPerferences.edit();
		editor.remove(key);
		editor.commit();		
	}
	
	public void setBooleanValue(String key, boolean value){
		Editor editor = mPerferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public boolean getBooleanValue(String key, boolean defult){
		return mPerferences.getBoolean(key, defult);
	}
}
