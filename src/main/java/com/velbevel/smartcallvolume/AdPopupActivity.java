/*
 * Shows one ad in a popup screen and closes it after three seconds or when its OK button is
 * tapped. The ad network is chosen once in onCreate from the device locale's country, and only the
 * chosen ad view is made visible and started.
 */
package com.velbevel.smartcallvolume;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.nbpcorp.mobilead.sdk.MobileAdListener;
import com.nbpcorp.mobilead.sdk.MobileAdView;
import com.velbevel.smartcallvolume.config.Config;

public class AdPopupActivity extends SmartCallVolumeActivity implements MobileAdListener, View.OnClickListener {
	private MobileAdView mAdpost = null;
	private AdView mAdmob = null;
	private Runnable mRunnable;
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_ad_popup);
		
		mAdmob = (AdView)findViewById(R.id.admob);
		mAdpost = (MobileAdView)findViewById(R.id.adpost);
		
		// A country equal to Config.COUNTRY_CODE gets the MobileAdView, with this activity as its
		// listener; any other country gets the AdMob view with a plain request.
		if(getResources().getConfiguration().locale.getCountry().equals(Config.COUNTRY_CODE)) {
			/**
			 * use adpost ad
			 */
			mAdmob.setVisibility(View.GONE);
			mAdpost.setVisibility(View.VISIBLE);
			mAdpost.setListener(this);
			mAdpost.start();
		} else {
			/**
			 * use admob ad
			 */
			mAdpost.setVisibility(View.GONE);
			mAdmob.setVisibility(View.VISIBLE);
			mAdmob.loadAd(new AdRequest());
		}
		
		findViewById(R.id.adpopup_ok_btn).setOnClickListener(this);
		
		mRunnable = new Runnable() {
			@Override
			public void run() {
				AdPopupActivity.this.finish();
			}
		};
		
		// The Handler is created on the main thread, so finish runs on the UI thread 3000 ms after
		// onCreate.
		mHandler = new Handler();
		mHandler.postDelayed(mRunnable, 3000);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAdpost != null) {
			mAdpost.destroy();
			mAdpost = null;
		}
	}
	
	@Override
	public void onReceive(int status) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.adpopup_ok_btn) {
			finish();
		}
	}
}
