/*
 * Reads and writes the phone table in PhoneSQLiteHelper's database, which PhoneActivity uses as
 * its cache. Each method opens the database, runs one insert, delete or query, and closes it
 * again. List queries return rows newest first by createtime, at most 10 per call, or 4 for rows
 * with images. findAll and beforTargetTime treat a typeID of 0 as no type filter.
 */
package cn.com.dorrario.UMOHN.phone;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class PhoneDAO {
	private PhoneSQLiteHelper phoneSQLiteHelper;
	
	public final static int MISSION_TYPEID = PhoneSQLiteHelper.MISSION_TYPEID;
	public final static int LIFE_TYPEID = PhoneSQLiteHelper.LIFE_TYPEID;
	public final static int MEDICAL_TYPEID = PhoneSQLiteHelper.MEDICAL_TYPEID;
	
	public PhoneDAO(Context context) {
		phoneSQLiteHelper = new PhoneSQLiteHelper(context);
	}
	
	/**
	 * All rows go in one transaction. A row whose _id already exists fails on its own (insert
	 * returns -1), and the rest are still committed.
	 */
	public void add(List<Phone> phoneList) {// 插入数据
		SQLiteDatabase db = phoneSQLiteHelper.getWritableDatabase();
		db.beginTransaction();
		for (int i = 0; i < phoneList.size(); i++) {
			Phone phoneItem = phoneList.get(i);
			ContentValues contentValues = new ContentValues();
			contentValues.put("_id", phoneItem.getId());
			contentValues.put("createtime", phoneItem.getCreate_time());
			contentValues.put("phoneNum", phoneItem.getPhoneNum());
			contentValues.put("content", phoneItem.getContent());
			contentValues.put("phoneimage", phoneItem.getImage());
			contentValues.put("typeID", phoneItem.getTypeID());
			db.insert("phone", null, contentValues);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
	/**
	 * phoneList must not be null. It is cleared, refilled and returned as the same object.
	 */
	public List<Phone> findAll(List<Phone> phoneList, int typeID) {// 查询最新的10条数据
		SQLiteDatabase db = phoneSQLiteHelper.getReadableDatabase();
		if (phoneList != null) {
			phoneList.clear();
		}
		String whereStr = null;
		// 0 adds no filter, so rows of every type are returned.
		if (typeID != 0) {
			whereStr = "typeID = " + typeID;
		}
		
		Cursor cursor = db.query("phone", null, whereStr, null, null, null, "createtime desc", "10");
		while (cursor.moveToNext()) {
			phoneList.add(getPhone(cursor));
		}
		cursor.close();
		db.close();
		
		return phoneList;
	}
	
	/**
	 * Reports only whether rows exist: 1 or 0, not a row count.
	 */
	public int getPhoneCount() {// 有数据时返回1，否则返回0
		SQLiteDatabase db = phoneSQLiteHelper.getReadableDatabase();
		Cursor cursor = db.query("phone", null, null, null, null, null, null);
		int count = 0;
		if (cursor.moveToNext()) {
			count = 1;
		}
		cursor.close();
		db.close();
		return count;
	}
	
	/**
	 * Appends to phoneList without clearing it. The strict < means the cutoff row itself is not
	 * returned again. createtime is varchar, so comparison and ordering are done on the text.
	 */
	public List<Phone> beforTargetTime(List<Phone> phoneList, String targetTime, int typeID) {// 查询目标时间之前的数据
		SQLiteDatabase db = phoneSQLiteHelper.getReadableDatabase();
		String whereStr = "createtime < ? ";
		if (typeID != 0) {
			whereStr += " AND typeID = " + typeID;
		}
		Cursor cursor = db.query("phone", null, whereStr, new String[] { targetTime }, null, null, "createtime desc",
			"10");// 查询10条数据
		while (cursor.moveToNext()) {
			phoneList.add(getPhone(cursor));
		}
		cursor.close();
		db.close();
		
		return phoneList;
	}
	
	/**
	 * Returns up to 4 of the newest rows that have an image. SQL NULL, the text "null" and the
	 * noImage marker all fail the <> tests.
	 */
	public List<Phone> findTopView() {
		SQLiteDatabase db = phoneSQLiteHelper.getReadableDatabase();
		List<Phone> topList = new ArrayList<Phone>();
		Cursor cursor =
				db.query("phone", null, "phoneimage <> ? and phoneimage <> ?", new String[] { "null", "noImage" }, null,
					null, "createtime desc", "4");
		while (cursor.moveToNext()) {
			topList.add(getPhone(cursor));
		}
		cursor.close();
		db.close();
		return topList;
	}
	
	/**
	 * Appends up to 10 of the newest rows of one type. Unlike findAll, 0 here matches only rows
	 * whose typeID is 0.
	 */
	public List<Phone> beforTargetTypeID(List<Phone> phoneList, int typeID) {// 按类型查询
		SQLiteDatabase db = phoneSQLiteHelper.getReadableDatabase();
		
		Cursor cursor =
				db.query("phone", null, "typeID = " + typeID, null, null, null, "createtime desc", "10");
		while (cursor.moveToNext()) {
			phoneList.add(getPhone(cursor));
		}
		cursor.close();
		db.close();
		return phoneList;
	}
	
	/**
	 * Column names differ from the Phone constructor's order, which is id, content, image,
	 * phoneNum, createtime, typeID.
	 */
	private Phone getPhone(Cursor cursor) {
		int id = cursor.getInt(cursor.getColumnIndex("_id"));
		String phoneNum = cursor.getString(cursor.getColumnIndex("phoneNum"));
		String create_time = cursor.getString(cursor.getColumnIndex("createtime"));
		String content = cursor.getString(cursor.getColumnIndex("content"));
		String image = cursor.getString(cursor.getColumnIndex("phoneimage"));
		int typeID = cursor.getInt(cursor.getColumnIndex("typeID"));
		
		return new Phone(id, content, image, phoneNum, create_time, typeID);
	}
	
	/**
	 * Same filter as findTopView, but it only reports 1 if any such row exists and 0 otherwise.
	 */
	public int getTopCount() {
		SQLiteDatabase db = phoneSQLiteHelper.getReadableDatabase();
		Cursor cursor =
				db.query("phone", null, "phoneimage <> ? and phoneimage <> ?", new String[] { "null", "noImage" }, null,
					null, "createtime desc", "4");
		int count = 0;
		if (cursor.moveToNext()) {
			count = 1;
		}
		
		cursor.close();
		db.close();
		return count;
	}
	
	/**
	 * Static, so the cache can be wiped without a PhoneDAO. Returns the number of rows deleted.
	 */
	public static int deleteAll(Context context) {
		PhoneSQLiteHelper phoneSQLiteHelper = new PhoneSQLiteHelper(context);
		SQLiteDatabase db = phoneSQLiteHelper.getWritableDatabase();
		// 删除表中的所有数据
		int res = db.delete("phone", null, null);
		db.close();
		return res;
	}
	
}
