/*
 * Turns phone-state and outgoing-call broadcasts into intents for this app's service, limited to
 * this package by setPackage. Ringing and outgoing calls both map to ACTION_STATE_RINGING and
 * carry the number under Config.PHONE_NUMBER, so the service treats either call direction the same
 * way. Idle and off-hook map to their own actions with no extra. Any other state or action starts
 * nothing.
 */
package com.velbevel.smartcallvolume.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.velbevel.smartcallvolume.config.Config;
import com.velbevel.smartcallvolume.manager.LogManager;

public class CallReceiver extends BroadcastReceiver {
	public static final String TAG = CallReceiver.class.getSimpleName();
	public static final String PHONE_STATE = "android.intent.action.PHONE_STATE";

	@Override
	public void onReceive(Context context, Intent intent) {
		LogManager.Log(TAG, "onReceive()");
		if (null != intent) {
			Bundle bundle = intent.getExtras();
			if (PHONE_STATE.equals(intent.getAction())) {
				// States other than idle, ringing and off-hook fall through all three checks and
				// are dropped.
				String state = bundle.getString(TelephonyManager.EXTRA_STATE);
				if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
					LogManager.Log(TAG, "EXTRA_STATE_IDLE");
					Intent service = new Intent(Config.ACTION_STATE_IDLE).setPackage(context.getPackageName());
					context.startService(service);

				} else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
					LogManager.Log(TAG, "EXTRA_STATE_RINGING EXTRA_INCOMING_NUMBER : " + bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER));
					// Bundle.getString gives null when the number extra is absent, and that null
					// is forwarded as is.
					String phoneNumber = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
					Intent service = new Intent(Config.ACTION_STATE_RINGING).setPackage(context.getPackageName());
					service.putExtra(Config.PHONE_NUMBER, phoneNumber);
					context.startService(service);

				} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
					LogManager.Log(TAG, "EXTRA_STATE_OFFHOOK");
					Intent service = new Intent(Config.ACTION_STATE_OFFHOOK).setPackage(context.getPackageName());
					context.startService(service);

				}
			} else if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
				LogManager.Log(TAG, "ACTION_NEW_OUTGOING_CALL " + intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
				String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				// Dialing reuses the ringing action, so the service looks up and applies the
				// stored level for the dialed number.
				Intent service = new Intent(Config.ACTION_STATE_RINGING).setPackage(context.getPackageName());
				service.putExtra(Config.PHONE_NUMBER, phoneNumber);
				context.startService(service);
			}

		}
	}
}
