/*
 * Reads this app's own version name from the package manager through the application context.
 * getVersionText inserts it into the version_info resource, and getVersion returns it bare. Both
 * return the version_error_text resource if the package lookup fails.
 */
package com.velbevel.smartcallvolume.manager;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.velbevel.smartcallvolume.R;
import com.velbevel.smartcallvolume.config.SmartCallVoluemApplication;

public class VersionManager {
	public static String getVersionText(){
		String version;
		try {
			PackageInfo i = SmartCallVoluemApplication.sAppContext.getPackageManager().getPackageInfo(SmartCallVoluemApplication.sAppContext.getPackageName(), 0);
			// String.replace swaps every occurrence of the replace_char text, not only the first.
			version = SmartCallVoluemApplication.sAppContext.getString(R.string.version_info).replace
				(SmartCallVoluemApplication.sAppContext.getString(R.string.replace_char), i.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version = SmartCallVoluemApplication.sAppContext.getString(R.string.version_error_text);
		}
		return version;
	}
	
	public static String getVersion(){
		String version;
		try {
			PackageInfo i = SmartCallVoluemApplication.sAppContext.getPackageManager().getPackageInfo(SmartCallVoluemApplication.sAppContext.getPackageName(), 0);
			version = i.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version = SmartCallVoluemApplication.sAppContext.getString(R.string.version_error_text);
		}
		return version;
	}
	
}
