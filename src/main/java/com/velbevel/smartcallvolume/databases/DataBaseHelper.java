/*
 * Stores a level and noise value per phone number in one SQLite table and reads them back. All
 * public methods are synchronized on the helper, so one shared instance serialises its reads and
 * writes. Lookups run a bound query and walk a cursor. insertList and updateList write through
 * ContentValues and then close the helper, so the next call reopens the database.
 */
package com.velbevel.smartcallvolume.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velbevel.smartcallvolume.config.Config;
import com.velbevel.smartcallvolume.manager.LogManager;

import java.util.ArrayList;
import java.util.List;

public class DataBaseHelper extends SQLiteOpenHelper{

    /** 버전 */
    public final static int VERSION = 1;

    /** DB 이름 */
    public final static String DB_NAME = "voluem.db";

    /** 테이블 이름 */
    public final static String VOLUME_TABLE = "voluem_table";

    private final static String TAG = DataBaseHelper.class.getSimpleName();


    /**
     *  생성자
     */
    public DataBaseHelper(Context context) {
        // Passing VERSION means that raising it later runs onUpgrade, which drops the table.
        super(context, DB_NAME, null, VERSION);
    }
    /**
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogManager.Log(TAG, "onCreate()");

        // number is required; level and noise are declared text, so the integers written by insert
        // and update are stored as text and read back with getInt.
        String createSQL = "Create Table IF NOT EXISTS " + VOLUME_TABLE + "("
                + "\t\t _id \t INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,"
                + "        number text not null,"
                + "        level   text, "
                + "\t\t noise   text"
                + ")";
        db.execSQL(createSQL);

    }

    /**
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogManager.Log(TAG, "onUpgrade old = " + oldVersion + " new = " + newVersion);

        // Every stored row is lost on a version change; the table is rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + VOLUME_TABLE);
        onCreate(db);

    }

    /**
     * Returns the level of the last matching row in cursor order, or NO_DATA when no row matches.
     */
    public synchronized int selectList(String phoneNumber){

        String sql = "SELECT * FROM " + VOLUME_TABLE + " where " + "number = ?";
        LogManager.Log(TAG, "selectList sql = " + sql);

        // String.valueOf turns a null number into the text null, so a null argument looks up rows
        // whose number is that text.
        Cursor cur = this.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(phoneNumber)});

        cur.moveToFirst();

        int number_level = Config.NO_DATA;

        int _levelIdx = cur.getColumnIndex("level");
        // On an empty result the cursor is already past the end, so the loop is skipped and
        // NO_DATA remains.
        while (!cur.isAfterLast()){
            number_level = cur.getInt(_levelIdx);
            cur.moveToNext();
        }

        if(cur != null){
            cur.close();
        }

        LogManager.Log(TAG, "selectList level = " + number_level);

        return number_level;
    }


    /**
     * Returns every row as "number , level" text in table order; an empty table gives an empty
     * list.
     */
    public synchronized List<String> selectList(){
        String sql = "SELECT * FROM " + VOLUME_TABLE;
        LogManager.Log(TAG, "selectList sql = " + sql);

        Cursor cur = this.getReadableDatabase().rawQuery(sql, null);

        cur.moveToFirst();

        List<String> resultList = new ArrayList<String>();

        int _levelIdx = cur.getColumnIndex("level");
        int _numberIdx = cur.getColumnIndex("number");
        String phoneNumber;
        int level;
        while (!cur.isAfterLast()){
            phoneNumber = cur.getString(_numberIdx);
            level = cur.getInt(_levelIdx);

            resultList.add(phoneNumber + " , " + level);

            cur.moveToNext();
        }

        if(cur != null){
            cur.close();
        }

        return resultList;
    }


    public synchronized long insertList(String phoneNumber, int level, int noise) {
        LogManager.Log(TAG, "insertList phoneNumber = " + phoneNumber + ", Level = " + level);
        long res = -1;

        // An empty number returns -1 without touching the database; every other call returns 0
        // after attempting the insert.
        if ("".equals(phoneNumber)) {
            return res;
        }

        try {
            ContentValues value = new ContentValues();
            value.put("number", phoneNumber);
            value.put("level", level);
            value.put("noise", noise);

            this.getWritableDatabase().insert(VOLUME_TABLE, null, value);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // close() shuts the helper's open database after each write; the next
            // getReadableDatabase or getWritableDatabase call reopens it.
            close();
        }
        res = 0;
        return res;
    }


    public synchronized long updateList(String phoneNumber, int level, int noise) {
        long res = -1;
        if ("".equals(phoneNumber)) {
            return res;
        }

        try {
            ContentValues value = new ContentValues();
            value.put("level", level);
            value.put("noise", noise);

            // Changes level and noise on every row with this number; if none match, nothing is
            // written and no row is added.
            this.getWritableDatabase().update(VOLUME_TABLE, value, "number=?", new String[]{phoneNumber});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        res = 0;
        return res;
    }
    
}
