/*
 * Holds one SQLiteOpenHelper for the whole app; init creates it with the application context and
 * instance returns it. The managers in this package ask it for a writable database and use the
 * table-name constants below. Those names, and the columns created in onCreate, must match the
 * strings the managers query. onCreate builds all six tables the first time the database file is
 * opened, and version 1 has no upgrade steps.
 */
package com.mm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: devices, their channels, groups of channels, alarm push subscriptions and
 * the saved preview layout. MainApplication hands it the application context at start.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "device.db";
	private static final int DB_VERSION = 1;

	static final String TABLE_DEVICE = "devices";
	static final String TABLE_CHANNEL = "channels";
	static final String TABLE_GROUP = "groupinfo";
	static final String TABLE_GROUP_CHANNEL = "groupchannels";
	static final String TABLE_PUSH = "pushitems";
	static final String TABLE_MEMORY = "memorychannel";

	private static DBHelper mHelper = null;

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized void init(Context context) {
		// Using the application context keeps the helper from holding an activity; calling init
		// again replaces the helper.
		mHelper = new DBHelper(context.getApplicationContext());
	}

	public static synchronized DBHelper instance() {
		// Returns null until init has run, and the managers dereference the result directly.
		return mHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_DEVICE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " deviceName TEXT, ip TEXT, port INTEGER, userName TEXT, passWord TEXT,"
				+ " channelCount INTEGER, playbackType INTEGER, previewType INTEGER, uid TEXT,"
				+ " hasVTO INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_CHANNEL + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " dId INTEGER, num INTEGER, name TEXT, previewNo INTEGER, isVTO INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_GROUP + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
		// Link table with no key and one row per channel in a group; GroupManager orders members
		// by its rowid.
		db.execSQL("CREATE TABLE " + TABLE_GROUP_CHANNEL + " (groupId INTEGER, channelId INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_PUSH + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " channelId INTEGER, deviceId INTEGER, uid TEXT, type TEXT, pushType INTEGER,"
				+ " endTime INTEGER)");
		// id has no AUTOINCREMENT because MemoryChannelManager always writes row 1.
		db.execSQL("CREATE TABLE " + TABLE_MEMORY + " (id INTEGER PRIMARY KEY, split INTEGER,"
				+ " channelIds TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
