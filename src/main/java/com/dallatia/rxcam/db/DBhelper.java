/*
 * Stores the user's added devices in one SQLite table keyed by device name, through a single
 * process-wide helper. saveDevice writes the address, login and index fields and encodes the
 * password with AppUtil.encodeDevPwd. getAllDevices reads the rows back in rowid order and decodes
 * the password, and delDevice removes a row by name. Values filled by a login, such as dvrId or
 * macAddr, have no column here.
 */
package com.dallatia.rxcam.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dallatia.rxcam.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices the user added, kept in SQLite. Passwords are stored encoded.
 */
public class DBhelper extends SQLiteOpenHelper {
	private static final String TAG = "DBhelper";
	private static final String TABLE = "device";
	private static DBhelper instance;

	private DBhelper(Context context) {
		// Opens the file rxcam.db at schema version 1. onCreate runs only when that file is first
		// made.
		super(context, "rxcam.db", null, 1);
	}

	public static synchronized DBhelper getInstance(Context context) {
		if (instance == null) {
			instance = new DBhelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Because name is the primary key, saving a second device under the same name replaces the
		// first.
		db.execSQL("CREATE TABLE " + TABLE + " (name TEXT PRIMARY KEY, indexid INTEGER, ddnsid TEXT, "
				+ "ip TEXT, port INTEGER, username TEXT, password TEXT)");
	}

	/**
	 * Not reached while the version stays 1. A higher version would pass through here and leave
	 * the table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Inserts the device, or replaces the one of the same name. */
	public void saveDevice(EyeHomeDevice device) {
		ContentValues values = new ContentValues();
		values.put("name", device.getDeviceName());
		values.put("indexid", device.getIndexid());
		values.put("ddnsid", device.getDdnsid());
		values.put("ip", device.getDeviceIP());
		values.put("port", device.getDevicePort());
		values.put("username", device.getUsrName());
		values.put("password", AppUtil.encodeDevPwd(device.getUsrPassword()));
		// REPLACE deletes the row with the same name and inserts a new one, so a re-saved device
		// sorts after the older rows.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void delDevice(String name) {
		getWritableDatabase().delete(TABLE, "name = ?", new String[] { name });
	}

	public List<EyeHomeDevice> getAllDevices() {
		List<EyeHomeDevice> devices = new ArrayList<EyeHomeDevice>();
		// Sorting by rowid returns devices in the order they were inserted.
		Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "rowid");
		while (cursor.moveToNext()) {
			EyeHomeDevice device = new EyeHomeDevice();
			device.setDeviceName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
			device.setIndexid(cursor.getInt(cursor.getColumnIndexOrThrow("indexid")));
			device.setDdnsid(cursor.getString(cursor.getColumnIndexOrThrow("ddnsid")));
			device.setDeviceIP(cursor.getString(cursor.getColumnIndexOrThrow("ip")));
			device.setDevicePort(cursor.getInt(cursor.getColumnIndexOrThrow("port")));
			device.setUsrName(cursor.getString(cursor.getColumnIndexOrThrow("username")));
			// decodeDevPwd turns a null column back into null.
			device.setUsrPassword(AppUtil.decodeDevPwd(cursor.getString(cursor.getColumnIndexOrThrow("password"))));
			devices.add(device);
		}
		cursor.close();
		return devices;
	}
}
