/*
 * Holds the app's shared constants: the preference file name and keys, the country code, the
 * NO_DATA sentinel, the extra key for a phone number, and the action strings used to start the
 * call-state service.
 */
package com.velbevel.smartcallvolume.config;

/**
 * 설명 : Config 정보
 */
public class Config {

    public static final boolean sDEBUG = true;

    /**
     * Returned by DataBaseHelper.selectList(String) when no row matches a number.
     */
    public static final int NO_DATA = -1;

    public static final String PERFERENCES_NAME = "perferences";
    public static final String COUNTRY_CODE = "KR";
    public static final String USER_EMAIL_ID = "USER_EMAIL_ID";
    public static final String FIRST_START = "FIRST_START";
    public static final String NOISE_SETTING = "NOISE_SETTING";
    public static final String CURRENT_VOLUEM = "CURRENT_VOLUEM";


    public static final String PHONE_STATE = "android.intent.action.PHONE_STATE";
    public static final String PHONE_NUMBER = "PHONE_NUMBER";

    public static final String ACTION_STATE_RINGING = "com.velbevel.smartcallvolume.ACTION_STATE_RINGING";
    public static final String ACTION_STATE_OFFHOOK = "com.velbevel.smartcallvolume.ACTION_STATE_OFFHOOK";
    public static final String ACTION_STATE_IDLE = "com.velbevel.smartcallvolume.ACTION_STATE_IDLE";
}
