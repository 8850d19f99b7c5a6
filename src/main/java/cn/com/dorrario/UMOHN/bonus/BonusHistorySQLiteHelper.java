/*
 * Opens bonus.db at version 1 and, on first creation, builds two tables: historyindex with one row
 * per user, and bonushistory with one row per history id that references its user. TABLE and
 * INDEXTABLE expose those table names.
 */
package cn.com.dorrario.UMOHN.bonus;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BonusHistorySQLiteHelper extends SQLiteOpenHelper{
	/*********************************
	 * 此类用于操作数据库的辅助类，此处用于积分的操作
	 * 设置了数据库的版本和名称
	 ********************************/
	private static final String DBNAME = "bonus.db";
	
	private static final int VERSION = 1;

	
	public BonusHistorySQLiteHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The history id is the primary key across all users, so a given id can be stored only
		// once even if two users share it.
		db.execSQL("create table historyindex( user varchar(50) primary key,fromHistoryId integer,toHistoryId integer,loadAll integer)");
		db.execSQL("create table bonushistory( id integer primary key, typeid integer, value real, balance real, time varchar(20), user varchar(50), desc varchar(100), foreign key(user) references historyindex(user))");
	}
	
	/**
	 * Raising VERSION calls this method, which leaves the existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	public static final String TABLE = "bonushistory";
	public static final String INDEXTABLE = "historyindex";
}
