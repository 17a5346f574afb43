/*
 * Reads every row of the application-wide database once, in onCreate, and shows each string as a
 * plain one-line list item. Rows stored later appear only when the screen is created again.
 */
package com.velbevel.smartcallvolume;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velbevel.smartcallvolume.config.SmartCallVoluemApplication;

/**
 * 설명 : DB test Activity, lists every stored row as "number , level"
 */
public class DBTestActivity extends SmartCallVolumeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dbtest);

		((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, SmartCallVoluemApplication.sDatabases.selectList()));
	}
}
