/*
 * About screen that shows the app version as underlined text and closes from its action button.
 * Tapping the version opens the Google Play URL from resources in whatever app handles
 * ACTION_VIEW.
 */
package com.velbevel.smartcallvolume;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.velbevel.smartcallvolume.manager.VersionManager;

public class InfoActivity extends SmartCallVolumeActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_info);

		initView();

		findViewById(R.id.info_version_text).setOnClickListener(this);

		findViewById(R.id.action_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.info_version_text) {
			sendGooglePlay();
		} else if (v.getId() == R.id.action_btn) {
			finish();
		}
	}

	/**
	 * The version is wrapped in <u> tags and passed through Html.fromHtml so it renders underlined
	 * like a link.
	 */
	private void initView() {
		((TextView) findViewById(R.id.info_version_text)).setText(Html
				.fromHtml("<u>" + VersionManager.getVersionText() + "</u>"));
	}

	private void sendGooglePlay() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.google_play_url)));
        startActivity(intent);
	}
}
