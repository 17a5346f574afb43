/*
 * Shows the password-forget layout only; no listeners, fields or logic are attached here.
 */
package com.velbevel.smartcallvolume;

import android.app.Activity;
import android.os.Bundle;

public class PasswordForgetActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_password_forget);
	}
}
