/*
 * Click listener whose onClick ignores every view it receives.
 */
package com.velbevel.smartcallvolume;

import android.view.View;

public class LoginActivity extends SmartCallVolumeActivity implements
		View.OnClickListener {

	@Override
	public void onClick(View v) {
	}
}
