/*
 * Main screen that toggles the stored noise setting, opens the test, info and backup screens, and
 * shows the help walkthrough on first launch. Settings live in mFileManager, which each method
 * prepares with openFileManager before using it. The field mIsNoiseSetting mirrors the stored
 * value and is written back on every toggle.
 */
package com.velbevel.smartcallvolume;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.velbevel.smartcallvolume.config.Config;

public class MainActivity extends SmartCallVolumeActivity implements
	View.OnClickListener {

	private boolean mIsNoiseSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		initView();
		
		// FLAG_KEEP_SCREEN_ON keeps the display from timing out while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.main_call_btn) {
			setNoiseOnOff();
			
			Intent intent = new Intent(this, TestActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.main_backup_btn) {
			sendBackupActivity();
		} else if (v.getId() == R.id.main_info_btn) {
			Intent intent = new Intent(this, InfoActivity.class);
			startActivity(intent);
		}
	}
	
	private void initView() {
		openFileManager();
		// Defaults to true, so the setting reads as on until the user first turns it off.
		mIsNoiseSetting = mFileManager.getBooleanValue(Config.NOISE_SETTING, true);
		setTextViewText(R.id.main_call_onoff_text, convertStringBoolean(mIsNoiseSetting));
		
		String id = mFileManager.getStringValue(Config.USER_EMAIL_ID, "");
		((TextView)findViewById(R.id.main_backup_content_text)).setText(id);
		
		// The flag is cleared before the help screen starts, so the walkthrough appears only on
		// the first launch.
		if (mFileManager.getBooleanValue(Config.FIRST_START, true)) {
			mFileManager.setBooleanValue(Config.FIRST_START, false);
			Intent intent = new Intent(this, HelpActivity.class);
			startActivity(intent);
		}
	}
	
	private void sendBackupActivity() {
		openFileManager();
		String id = mFileManager.getStringValue(Config.USER_EMAIL_ID, "");
		
		// An empty stored email, which is also the default when none was saved, routes to login;
		// any saved id goes straight to backup.
		if ("".equals(id) || id == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, BackupActivity.class);
			startActivity(intent);
		}
	}
	
	private String convertStringBoolean(boolean on) {
		return on ? getString(R.string.on) : getString(R.string.off);
	}
	
	private void setNoiseOnOff() {
		if (mIsNoiseSetting) {
			mIsNoiseSetting = false;
		} else {
			mIsNoiseSetting = true;
		}
		openFileManager();
		mFileManager.setBooleanValue(Config.NOISE_SETTING, mIsNoiseSetting);
		setTextViewText(R.id.main_call_onoff_text, convertStringBoolean(mIsNoiseSetting));
	}
	
	private void setTextViewText(int resId, String text) {
		((TextView)findViewById(resId)).setText(text);
	}
}
