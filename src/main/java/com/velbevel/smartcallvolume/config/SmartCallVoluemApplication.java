/*
 * Runs once at process start, before any activity or service is created, and publishes itself and
 * one shared DataBaseHelper through static fields for the rest of the app.
 */
package com.velbevel.smartcallvolume.config;

import android.app.Application;

import com.velbevel.smartcallvolume.databases.DataBaseHelper;

/**
 * 설명 : Application Super
 */
public class SmartCallVoluemApplication extends Application {

	/** 애플리케이션 */
	public static SmartCallVoluemApplication sAppContext;
	
	
	/** Database */
    public static DataBaseHelper sDatabases;

	/**
	 * (non-Javadoc)
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		sAppContext = this;
		
		
		sDatabases = new DataBaseHelper(sAppContext);
	}
}
