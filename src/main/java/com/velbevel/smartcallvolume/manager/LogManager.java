/*
 * Writes debug logs under one shared tag, with the caller's sub-tag bracketed.
 */
package com.velbevel.smartcallvolume.manager;

import android.util.Log;

public class LogManager {
	public static final String TAG = "SmartCallVolume";
	public static void Log(String sub_tag,String msg) {
		Log.d(TAG, "[" + sub_tag + "] " + msg);
	}
}
