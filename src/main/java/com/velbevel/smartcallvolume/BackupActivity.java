/*
 * Opened from the older main screen's backup button once a user email is saved; it holds no state
 * of its own.
 */
package com.velbevel.smartcallvolume;

import android.app.Activity;
import android.os.Bundle;

/**
 * Only shows the backup layout, with no listeners or input handling.
 */
public class BackupActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_backup);
	}
}
