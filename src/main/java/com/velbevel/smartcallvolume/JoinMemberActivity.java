/*
 * Shows the member-join layout and nothing else; no listeners or logic are attached.
 */
package com.velbevel.smartcallvolume;

import android.app.Activity;
import android.os.Bundle;

public class JoinMemberActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_join_member);
	}
}
