/*
 * Opens the approve.db file and, the first time the file is created, builds the approve_info table
 * with an integer primary key, text columns and an integer status.
 */
package cn.com.dorrario.UMOHN.approve.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 行政审批数据库：approve_info 表。
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		// Version 1. onCreate runs only when the database file does not exist yet.
		super(context, "approve.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table approve_info(id integer primary key, name text, govs text, conditions text, "
				+ "materials text, address text, phone text, http_img text, local_img text, create_time text, "
				+ "status integer)");
	}

	/**
	 * Empty: raising the version number would leave the existing table as it was.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
