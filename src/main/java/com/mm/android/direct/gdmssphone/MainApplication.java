/*
 * Initialises the database helper with the application context when the app process starts.
 */
package com.mm.android.direct.gdmssphone;

import android.app.Application;

import com.mm.db.DBHelper;

public class MainApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		DBHelper.init(this);
	}
}
