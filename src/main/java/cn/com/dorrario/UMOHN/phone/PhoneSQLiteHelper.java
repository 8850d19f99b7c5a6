/*
 * Creates phone.db, at schema version 2, with one phone table keyed by the server id, and moves
 * version-1 databases to the current schema.
 */
package cn.com.dorrario.UMOHN.phone;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 电话簿数据库.
 */
public class PhoneSQLiteHelper extends SQLiteOpenHelper {
	
	/**
	 * Type codes stored in the typeID column. PhoneDAO uses 0 to mean all types.
	 */
	public final static int MISSION_TYPEID = 2;
	public final static int LIFE_TYPEID = 3;
	public final static int MEDICAL_TYPEID = 1;
	
	String ALTER_TABLE_TYPE_ID = "ALTER TABLE phone ADD COLUMN typeID integer";
	
	public PhoneSQLiteHelper(Context context) {
		super(context, "phone.db", null, 2);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {// 创建表
		db.execSQL("create table phone(_id integer primary key, createtime varchar(50), phoneNum varchar(100), content varchar(500), phoneimage varchar(100), typeID integer)");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Upgrading from version 1 wipes the cached rows and then adds the typeID column, so older
		// rows never lack a type. Other versions are left unchanged.
		switch (oldVersion) {
		case 1:
			// 版本1没有typeID列：清空旧数据后添加该列
			db.delete("phone", null, null);
			db.execSQL(ALTER_TABLE_TYPE_ID);
			break;
		
		default:
			break;
		}
		
	}
	
}
