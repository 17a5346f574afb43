/*
 * Adjusts the voice-call stream volume per phone number across a call, driven by actions from the
 * call receiver. On ringing or dialing it applies any stored level for the number, saves the
 * current level and the number in preferences and starts a noise measurement. On off-hook it stops
 * the measurement and shifts the volume by a noise step. On idle it restores the saved level and
 * records the user's level and the noise for that number. State between actions lives in
 * preferences and in fields of this instance.
 */
package com.velbevel.smartcallvolume.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask.Status;
import android.os.IBinder;
import android.widget.Toast;

import com.velbevel.smartcallvolume.AdPopupActivity;
import com.velbevel.smartcallvolume.R;
import com.velbevel.smartcallvolume.config.Config;
import com.velbevel.smartcallvolume.config.SmartCallVoluemApplication;
import com.velbevel.smartcallvolume.manager.FileManager;
import com.velbevel.smartcallvolume.manager.LogManager;
import com.velbevel.smartcallvolume.task.NoiseCheckAsyncTask;

public class SmartCallVolumeServece extends Service {
	public static final String TAG = SmartCallVolumeServece.class.getSimpleName();
	public int CALL_MODE = AudioManager.STREAM_VOICE_CALL;

	public AudioManager mAudioManager;
	public FileManager mFileManager;
	/**
	 * Noise measured at off-hook, kept so idle can undo the same volume step.
	 */
	public int mTempNoise;
	/**
	 * True from off-hook until the next idle.
	 */
	private boolean mIsOffhook;
	private NoiseCheckAsyncTask mNoiseTask;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		LogManager.Log(TAG, "onCreate()");
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mFileManager = FileManager.getInstance();
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogManager.Log(TAG, "onStartCommand()");
		if (null != intent) {

			if (Config.ACTION_STATE_RINGING.equals(intent.getAction())) {
				LogManager.Log(TAG, "ACTION_STATE_RINGING");
				String phoneNumber = intent.getStringExtra(Config.PHONE_NUMBER);

				// NO_DATA means no stored level for this number.
				int settingLevel = SmartCallVoluemApplication.sDatabases.selectList(phoneNumber);
				// Read before setVolumn so that the level saved for restoring is the one from
				// before the call.
				int currentLevle = mAudioManager.getStreamVolume(CALL_MODE);

				if (Config.NO_DATA != settingLevel) { // 설정값이 있는 경우
					LogManager.Log(TAG, "settingLevel : " + settingLevel);
					setVolumn(settingLevel);
				} else {
					LogManager.Log(TAG, "NO_DATA");

				}
				setCurrentVoluemLevel(currentLevle);
				setPhoneNumber(phoneNumber);
				noiseCheckStart();

			} else if (Config.ACTION_STATE_IDLE.equals(intent.getAction())) {

				String phoneNumber = getPhoneNumber();
				LogManager.Log(TAG, "ACTION_STATE_IDLE value = " + phoneNumber);
				// Subtracts the noise step added at off-hook, if the call was answered, to recover the
				// user's own level, e.g. stream 7, mTempNoise 45 gives 7 - 2 = 5. This must run
				// before setVolumn below overwrites the stream.
				int beforeVolumne = mAudioManager.getStreamVolume(CALL_MODE)+ (mIsOffhook ? addVolume(mTempNoise) * -1 : 0);
				// Reset so that an idle after an unanswered call subtracts no step.
				mIsOffhook = false;
				// Passing false stops without a toast; the result is 0 when noise setting is off
				// or no task exists.
				int noiseValue = noiseCheckStop(false);

				int currentVolumn = getCurrentVoluemLevel();
				if (Config.NO_DATA != currentVolumn) {
					setVolumn(currentVolumn);
				}
				// Cleared so that a later idle without a ringing restores no stale level.
				clearCurrentVoluem();

				// The empty default means no ringing stored a number since the last idle.
				if (!"".equals(phoneNumber)) {
					showAdPopup();
				}

				// Updates the row when the number already has a level and inserts one otherwise,
				// storing beforeVolumne and noiseValue either way.
				int settingLevel = SmartCallVoluemApplication.sDatabases.selectList(phoneNumber);
				if (Config.NO_DATA != settingLevel) {
					SmartCallVoluemApplication.sDatabases.updateList(phoneNumber, beforeVolumne, noiseValue);
				} else {
					SmartCallVoluemApplication.sDatabases.insertList(phoneNumber, beforeVolumne, noiseValue);
				}
				clearPhoneNumber();
			} else if (Config.ACTION_STATE_OFFHOOK.equals(intent.getAction())) {
				// Passing true toasts the measured noise; setNoiseVolume then applies the step
				// that idle later subtracts.
				mTempNoise = noiseCheckStop(true);
				mIsOffhook = true;
				setNoiseVolume(mTempNoise);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Clamps value to the range 0 to the stream maximum before setting it with the system volume
	 * UI, then shows a confirmation toast; with max 5, value 8 sets 5 and value -1 sets 0.
	 */
	private void setVolumn(int value) {
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int maxVol = mAudioManager.getStreamMaxVolume(CALL_MODE);

		// 설정할 값이 0보다 큰 경우
		if (value > 0 && value <= maxVol) {
			mAudioManager.setStreamVolume(CALL_MODE, value, AudioManager.FLAG_SHOW_UI);
		} else 
		// 설정할 값이 0일 경우
		if (value <= 0) {
			mAudioManager.setStreamVolume(CALL_MODE, 0, AudioManager.FLAG_SHOW_UI);
		} else 
		// 설정할 값이 max볼륨보다 큰 경우
		if (value > maxVol) {
			mAudioManager.setStreamVolume(CALL_MODE, maxVol, AudioManager.FLAG_SHOW_UI);
		}
		Toast.makeText(SmartCallVolumeServece.this, getString(R.string.call_value_setting), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Adds the addVolume step to the current level and clamps it like setVolumn, without a toast;
	 * with level 3, max 5 and noise 70, 3 + 4 = 7 is set as 5. Does nothing when noise setting is
	 * off.
	 */
	private void setNoiseVolume(int noiseValue) {
		if(isNoiseSetting()){
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int maxVol = mAudioManager.getStreamMaxVolume(CALL_MODE);
			int currentVolumn = mAudioManager.getStreamVolume(CALL_MODE) + addVolume(noiseValue);	
		
		// 설정할 값이 0보다 큰 경우
		if (currentVolumn > 0 && currentVolumn <= maxVol) {
			mAudioManager.setStreamVolume(CALL_MODE, currentVolumn, AudioManager.FLAG_SHOW_UI);
		} else 
		// 설정할 값이 0일 경우
		if (currentVolumn <= 0) {
			mAudioManager.setStreamVolume(CALL_MODE, 0, AudioManager.FLAG_SHOW_UI);
		} else 
		// 설정할 값이 max볼륨보다 큰 경우
		if (currentVolumn > maxVol) {
			mAudioManager.setStreamVolume(CALL_MODE, maxVol, AudioManager.FLAG_SHOW_UI);
		}
		}
	}
	

	/**
	 * Below 20 gives -2, 40 to 59 gives +2, 60 to 99 gives +4, and 20 to 39 or 100 and above give
	 * 0. The step is always 0 when noise setting is off.
	 */
	private int addVolume(int noise) {
		int volumeAdder = 0;
		if(isNoiseSetting()){
			if(noise < 20) volumeAdder = -2;
			else if(noise >=40 && noise < 60) volumeAdder = 2;
			else if(noise >=60 && noise < 100) volumeAdder = 4;
		}
		return volumeAdder;
	}

	private void setPhoneNumber(String phoneNumber) {
		LogManager.Log(TAG, "setPhoneNumber() value = " + phoneNumber);
		mFileManager.setStringValue(Config.PHONE_NUMBER, phoneNumber);
	}

	private String getPhoneNumber() {
		return mFileManager.getStringValue(Config.PHONE_NUMBER, "");
	}

	private void clearPhoneNumber() {
		mFileManager.clearValue(Config.PHONE_NUMBER);
	}
	
	private boolean isNoiseSetting(){
		// Noise handling counts as on when the key was never written.
		return mFileManager.getBooleanValue(Config.NOISE_SETTING, true);
	}
	
	private void setCurrentVoluemLevel(int value) {
		LogManager.Log(TAG, "setCurrentVoluemLevel() level = " + value);
		mFileManager.setIntValue(Config.CURRENT_VOLUEM, value);
	}

	private int getCurrentVoluemLevel() {
		// The NO_DATA default applies when ringing stored nothing, and the volume is then left
		// as it is.
		return mFileManager.getIntValue(Config.CURRENT_VOLUEM, Config.NO_DATA);
	}

	private void clearCurrentVoluem() {
		mFileManager.clearValue(Config.CURRENT_VOLUEM);
	}

	/**
	 * Reads the task's latest noise value, cancels the task and truncates the value, so 45.8 gives
	 * 45.
	 */
	private int noiseCheckStop(boolean showToast) {
		int result = 0;
		if(isNoiseSetting()){
			if(mNoiseTask != null){
				double noiseDouble = mNoiseTask.getNoiseValue();
				mNoiseTask.cancel(true);
				if (showToast) {
					Toast.makeText(getApplicationContext(), "noise = " + noiseDouble, Toast.LENGTH_LONG).show();
				}
				result = (int) noiseDouble;
			}
		}
	        return result;
    }

	/**
	 * An AsyncTask can execute only once, so a new task replaces any one that is not running.
	 */
	private void noiseCheckStart() {
		if(isNoiseSetting()){
			if(mNoiseTask == null ){
				mNoiseTask = new NoiseCheckAsyncTask();
				mNoiseTask.execute();
		}else if(mNoiseTask.getStatus() != Status.RUNNING){
			mNoiseTask = new NoiseCheckAsyncTask();
			mNoiseTask.execute();
		}
	}}

	private void showAdPopup() {
		Intent adPopupPage = new Intent(getApplicationContext(), AdPopupActivity.class);
		// NEW_TASK is required because a service has no activity task to start the activity in.
		adPopupPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(adPopupPage);
	}
}
