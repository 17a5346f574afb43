/*
 * Walkthrough screen that picks Korean or English artwork for its background and start button,
 * then closes when the start button is tapped.
 */
package com.velbevel.smartcallvolume;

import android.os.Bundle;
import android.view.View;

public class HelpActivity extends SmartCallVolumeActivity implements
		View.OnClickListener {

	public static final String LOCAL_VALUE = "kr";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_help);

		// The choice follows the local_value string resource, so the locale-specific resources
		// decide it; only an exact "kr" selects the Korean images, and any other value falls back
		// to the _en drawables.
		if (LOCAL_VALUE.equals(getString(R.string.local_value))) {
			findViewById(R.id.help_layout).setBackgroundDrawable(
					getResources().getDrawable(R.drawable.img_walkthrough));
			findViewById(R.id.help_start_btn).setBackgroundDrawable(
					getResources().getDrawable(R.drawable.btn_start));
		} else {
			findViewById(R.id.help_layout).setBackgroundDrawable(
					getResources().getDrawable(R.drawable.img_walkthrough_en));
			findViewById(R.id.help_start_btn).setBackgroundDrawable(
					getResources().getDrawable(R.drawable.btn_start_en));
		}

		findViewById(R.id.help_start_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.help_start_btn) {
			finish();
		}
	}
}
