/*
 * Base activity for the app: each subclass stores its class name in the shared static TAG when
 * created and can fetch the FileManager singleton when it needs it.
 */
package com.velbevel.smartcallvolume;

import android.app.Activity;
import android.os.Bundle;

import com.velbevel.smartcallvolume.manager.FileManager;

/**
 * 설명 : Activity 기본 Super Class
 */
public class SmartCallVolumeActivity extends Activity{

    /** 연결된 FileManager */
    public FileManager mFileManager;

    /**TAG*/
    public static String TAG;

    public static String EXTAR_USER_NAME = "UserName";

    /**
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TAG = getClass().getSimpleName();

        super.onCreate(savedInstanceState);
    }

    /**
     * 설명 : FileManager Open
     */
    protected void openFileManager(){
        // Fetches the singleton only once per activity; later calls reuse the stored reference.
        if(mFileManager == null){
            mFileManager = FileManager.getInstance();
        }
    }
}
