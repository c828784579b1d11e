/*
 * Opens the app database named and versioned by Config, with tb_app keyed on app_id. Any version
 * change drops and rebuilds the table, so every stored download row is lost on upgrade.
 */
package com.fenvanor.redpacket.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvanor.redpacket.Config;

/**
 * 本地数据库: the table tb_app keeps the apps that are queued, downloading, paused or downloaded.
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		super(context, Config.DB_NAME, null, Config.DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_app (app_id INTEGER PRIMARY KEY, app_name TEXT, app_icon TEXT,"
				+ " app_title TEXT, app_type TEXT, app_summary TEXT, app_url TEXT, app_virus INTEGER, app_ad INTEGER,"
				+ " app_privacy INTEGER, app_official INTEGER, app_size TEXT, app_reward TEXT, app_install TEXT,"
				+ " update_state INTEGER, app_largesnapshots TEXT, app_kilobyte INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The drop runs first so that onCreate, which skips a table that exists, builds the new
		// schema.
		db.execSQL("DROP TABLE IF EXISTS tb_app");
		onCreate(db);
	}
}
