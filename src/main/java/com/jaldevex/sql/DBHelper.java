/*
 * Opens jaldevex.db at schema version 1. onCreate runs only when the database does not exist yet
 * and creates wise_unicom_zwc with six text columns and no key, so duplicate rows are possible.
 * MainActivity empties and refills the table.
 */
package com.jaldevex.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：wise_unicom_zwc 保存离线控制用的车辆
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "jaldevex.db";
	private static final int VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table wise_unicom_zwc (obj_id text, obj_name text, url text, serial text, sim text, info text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
