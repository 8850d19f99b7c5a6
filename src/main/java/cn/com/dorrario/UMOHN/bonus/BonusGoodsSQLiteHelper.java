/*
 * Creates the local bonusgoods.db at version 1 with two tables: goodsindex, keyed by user, and
 * bonusgoods, keyed by item id and linked to goodsindex through its user column. SQLiteOpenHelper
 * runs onCreate only when the database file does not yet exist.
 */
package cn.com.dorrario.UMOHN.bonus;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 *
 * 用于处理数据库的建表操作
 * 
 */
public class BonusGoodsSQLiteHelper extends SQLiteOpenHelper {

	private static final String DBNAME = "bonusgoods.db";
	public static final String GOODSTABLE = "bonusgoods";
	public static final String GOODSINDEX = "goodsindex";
	private static final int VERSION = 1;

	public BonusGoodsSQLiteHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override public void onCreate(SQLiteDatabase db) {
		//创建积分本地索引表
		String indexsql = "create table " + GOODSINDEX + "( user varchar(50) primary key, "
				+ "scoreStart integer, " + "scoreEnd integer, " + "lastRewardId integer, "
				+ "lastRewardScore integer, " + "loadAll integer)";

		String goodssql = "create table " + GOODSTABLE + "( id integer primary key, "
				+ "name varchar(20), " + "point integer, " + "price real, " + "imgSrc text, "//图片路径
				+ "startTime varchar(50), " + "endTime varchar(50), " + "content text, "
				+ "user varchar(50), " + "foreign key(user) references " + GOODSINDEX + "(user))";

		db.execSQL(indexsql);
		db.execSQL(goodssql);
	}

	@Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
