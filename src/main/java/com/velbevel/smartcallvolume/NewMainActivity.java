/*
 * Main screen that toggles a stored noise setting, opens the info screen, starts an email to the
 * address from resources, and checks a web page for a newer app version. Three included button
 * layouts share child ids, so each icon and label is looked up inside its own container. The noise
 * flag is kept in mIsNoiseSetting and mirrored into mFileManager on each toggle. The version check
 * is an AsyncTask started from onCreate: the page is fetched and parsed on a worker thread, then
 * the result is compared with the installed version on the UI thread before a dialog offers the
 * store link.
 */
package com.velbevel.smartcallvolume;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevel.smartcallvolume.config.Config;
import com.velbevel.smartcallvolume.manager.VersionManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.List;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

public class NewMainActivity extends SmartCallVolumeActivity implements
		View.OnClickListener {

	private boolean mIsNoiseSetting;
	/**
	 * References to the inner ImageViews; onClick identifies the tapped button by comparing the
	 * clicked view against these.
	 */
	private ImageView mCallButton, mInfoButton, mFeedbackButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main_);

		initView();
		
		new VersionCheckAsyncTask().execute();
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(mCallButton)) {
			setNoiseOnOff();
		} else if (v.equals(mInfoButton)) {
			Intent intent = new Intent(this, InfoActivity.class);
			startActivity(intent);
		} else if (v.equals(mFeedbackButton)) {
			sendEmail();
		}
	}

	private void initView() {
		// Each container holds a view with id icon_button, so the lookup is scoped to its
		// container; a top-level findViewById would return the first match in the whole layout.
		mCallButton = (ImageView) findViewById(R.id.main_call_btn).findViewById(R.id.icon_button);
		mInfoButton = (ImageView) findViewById(R.id.main_info_btn).findViewById(R.id.icon_button);
		mFeedbackButton = (ImageView) findViewById(R.id.main_sendfeedback_btn).findViewById(R.id.icon_button);

		mInfoButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_aboutapp));
		mFeedbackButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_sendfeedback));

		((TextView) findViewById(R.id.main_call_btn).findViewById(
				R.id.icon_button_text)).setText(getString(R.string.main_call_title));
		((TextView) findViewById(R.id.main_info_btn).findViewById(
				R.id.icon_button_text)).setText(getString(R.string.main_info_title));
		((TextView) findViewById(R.id.main_sendfeedback_btn).findViewById(
				R.id.icon_button_text)).setText(getString(R.string.main_feedback_title));

		openFileManager();
		
		// The stored setting defaults to true when never saved, so the button first shows the on
		// image.
		mIsNoiseSetting = mFileManager.getBooleanValue(Config.NOISE_SETTING, true);
		if (mIsNoiseSetting) {
			mCallButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_voluemsetting_on));
		} else {
			mCallButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_voluemsetting_off));
		}

		// FIRST_START is cleared before help is launched, so the walkthrough opens once until the
		// stored settings are cleared.
		if (mFileManager.getBooleanValue(Config.FIRST_START, true)) {
			mFileManager.setBooleanValue(Config.FIRST_START, false);
			Intent intent = new Intent(this, HelpActivity.class);
			startActivity(intent);
		}
		
		mCallButton.setOnClickListener(this);
		mInfoButton.setOnClickListener(this);
		mFeedbackButton.setOnClickListener(this);
	}

	/**
	 * Flips the flag and its button image together, then persists the new value so initView
	 * restores it next time.
	 */
	private void setNoiseOnOff() {
		if (mIsNoiseSetting) {
			mIsNoiseSetting = false;
			mCallButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_voluemsetting_off));
		} else {
			mIsNoiseSetting = true;
			mCallButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_voluemsetting_on));
		}
		openFileManager();
		mFileManager.setBooleanValue(Config.NOISE_SETTING, mIsNoiseSetting);
	}
	
	private void sendEmail() {
		Intent intentEmail = new Intent(Intent.ACTION_SEND);
		String[] address = new String[] {getString(R.string.email_address)};
		intentEmail.putExtra(Intent.EXTRA_EMAIL, address);
		intentEmail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
		// The message/rfc822 type limits the chooser to apps that handle email.
		intentEmail.setType("message/rfc822");
		startActivity(Intent.createChooser(intentEmail, getString(R.string.email_client_select)));
	}
	
	class VersionCheckAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			return getVersion();
		}

		@Override
		protected void onPostExecute(String result) {
			// No dialog is shown once the user has left the screen, or for an empty result, which
			// means the page could not be read or had no version. The leading "v" is stripped so
			// "v01.02.05" becomes "01.02.05", which parses as 1, 2, 5.
			if (!isFinishing() && !"".equals(result) && versionCmp(VersionManager.getVersion(), result.replaceAll("v", ""))) {
				new AlertDialog.Builder(NewMainActivity.this)
						.setTitle(getString(R.string.pop_message))
						.setMessage(getString(R.string.new_version_message))
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(
												Intent.ACTION_VIEW,
												Uri.parse(getString(R.string.google_play_url)));
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
									}
								})
						.setNegativeButton(getString(R.string.cancel), null)
						.show();
			}
			super.onPostExecute(result);
		}
		
		
		/**
		 * Returns an empty string when the page cannot be opened or read, or when no matching meta
		 * tag is found; onPostExecute treats empty as no update.
		 */
		private String getVersion() {
			String version = "";
			try {
				URL url = new URL("http://versioncheck.example/smartcallvolume/latest");
				InputStream html = url.openStream();

				Source source = new Source(new InputStreamReader(html, "utf-8"));
				List<Element> metaTags = source.getAllElements("meta");

				// the latest version is published in the og:description meta tag
				for (int i = 0; i < metaTags.size(); i++) {
					Element e = metaTags.get(i);
					if (e.toString().contains("og:description")) {
						// Splitting the tag text on double quotes yields its attribute values as
						// separate pieces; a piece containing "v01." is taken as the version, and
						// when several match, the last one wins.
						String[] versionText = e.toString().split("\"");
						for (int j = 0; j < versionText.length; j++) {
							if (versionText[j].contains("v01.")) {
								version = versionText[j];
							}
						}
					}
				}
				return version;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return version;
		}
		
		/**
		 * Returns true when the weighted difference computed below is negative, meaning
		 * currentVersion ranks below latestVersion.
		 */
		public boolean versionCmp(String currentVersion, String latestVersion) {
		    int res = 0;
		    try {
		        String[] currentTokens = currentVersion.split("\\.");
		        int current1 = Integer.parseInt(currentTokens[0]);
		        int current2 = Integer.parseInt(currentTokens[1]);
		        int current3 = Integer.parseInt(currentTokens[2]);

		        String[] latestTokens = latestVersion.split("\\.");
		        int latest1 = Integer.parseInt(latestTokens[0]);
		        int latest2 = Integer.parseInt(latestTokens[1]);
		        int latest3 = Integer.parseInt(latestTokens[2]);

				// The weights let the first part dominate: current 1.2.5 against latest 1.3.0
				// gives 0*10000 + (-1)*100 + 5 = -95, so an update is reported.
				res = (current1 - latest1) * 10000 + (current2 - latest2) * 100 + (current3 - latest3);

			} catch (Exception e) {
				// A parse failure, null input or fewer than three parts leaves res at 0, so no
				// update is reported.
				e.printStackTrace();
			}

			return res < 0;
		}
	}
}
