/*
 * Reads and writes rows of the approve_info table through a DatabaseHelper built from the caller's
 * Context. Each database method opens its own handle, runs one insert, update, delete or query,
 * and closes the handle, so no connection is kept between calls. Write methods report the outcome
 * as a boolean. getContent maps one row to a full ApproveBean, while getContents maps every row to
 * a list of lighter beans. Exceptions are caught inside these methods and turned into false or
 * null instead of being thrown.
 */
package cn.com.dorrario.UMOHN.approve.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 
 * desc   : 内容对应的数据库操作
 */
public class ApproveDao {
	
	public ApproveDao()
	{
 
	}
	
	/**
	 * 往内容中插入一条记录
	 */
	public boolean insertContent(Context context,ContentValues initialValues) {
		// Becomes true only once insert and close return without throwing; the row id that insert
		// returns is not checked.
		boolean success = false;
		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		try {
			dbHelper = new DatabaseHelper(context);
			db = dbHelper.getWritableDatabase();
			db.insert("approve_info", null,
					initialValues);
			db.close();
			success = true;
		} catch (Exception e) {
		}
		return success;
	}
	
	/**
	 * 更新内容表
	 */
	public boolean updateContent(Context context,ContentValues values,int id) {
		// Starts true and is cleared only by an exception, so an id that matches no row still
		// returns true; the count that update returns is not read.
		boolean success = true;
		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		try {
			dbHelper = new DatabaseHelper(context);
			db = dbHelper.getWritableDatabase();
			db.update("approve_info", values,
					"id = ?",
					new String[] { String.valueOf(id) });
			db.close();
		} catch (Exception e) {
			success = false;
		}
		
		return success;
	}

	/**
	 * 根据id查询内容里面的某条数据
	 */
	public ApproveBean getContent(Context context,int id) {
		// The id is an int, so concatenating it puts a plain number into the WHERE clause.
		String sql = "SELECT id,name,govs,conditions,materials,address,phone,http_img,local_img,create_time, status"
				+ " FROM  approve_info"
				+ " where id"
				+ " = " + id;
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		ApproveBean apContent = null;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery(sql, null);
			// On a fresh cursor, moveToNext moves to the first row, and only that row is mapped;
			// with no match the method returns null.
			if (cursor.moveToNext()) {
				apContent = new ApproveBean();
				apContent.setId(cursor.getInt(cursor
						.getColumnIndex("id")));
				apContent.setItemName(cursor.getString(cursor
						.getColumnIndex("name")));
				apContent.setGovs(cursor.getString(cursor
						.getColumnIndex("govs")));
				apContent.setConditions(cursor.getString(cursor
						.getColumnIndex("conditions")));
				apContent.setMaterials(cursor.getString(cursor
						.getColumnIndex("materials")));
				apContent.setAddress(cursor.getString(cursor
						.getColumnIndex("address")));
				apContent.setPhone(cursor.getString(cursor
						.getColumnIndex("phone")));
				apContent.setItemImg_http_path(cursor.getString(cursor
						.getColumnIndex("http_img")));
				apContent.setItemImg_local_path(cursor.getString(cursor
						.getColumnIndex("local_img")));
				apContent.setCreate_time(cursor.getString(cursor
						.getColumnIndex("create_time")));
				apContent.setStatus(cursor.getInt(cursor
						.getColumnIndex("status")));
			}

		} catch (Exception e) {
		} finally {
			// The catch does not reset apContent, so an exception after the bean is created
			// returns a partly filled bean, and these closes run on both paths.
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return apContent;
	}
	
	/**
	 * 根据id删除内容里面的某条记录
	 */
	public boolean deleteContent(Context context,int cId) {
		try {
			DatabaseHelper dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// -1 is a flag meaning delete every row; any other value deletes only the row with
			// that id.
			if (cId == -1) {
				db.delete("approve_info", null, null);
			} else {
				String query = "id = ?";
				String[] whereArgs = { cId + "" };
 
				db.delete("approve_info", query, whereArgs);
 
			}
			db.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 查询数据库中的内容集合
	 */
	public ArrayList<ApproveBean> getContents(Context context) {
		// Only id, name and the two image paths are copied below, so beans in this list never have
		// their govs, conditions, materials, address, phone, create_time or status setters called.
		String sql = "SELECT id,name,http_img,local_img, status"
		+ " FROM  approve_info where 1 = 1 " + "  ";
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		// An empty table gives an empty list, but an exception replaces it with null, so callers
		// must handle both.
		ArrayList<ApproveBean> contents = new ArrayList<ApproveBean>();
 
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				ApproveBean apContent = new ApproveBean();
				apContent.setId(cursor.getInt(cursor
						.getColumnIndex("id")));
				apContent.setItemName(cursor.getString(cursor
						.getColumnIndex("name")));
				apContent.setItemImg_http_path(cursor.getString(cursor
						.getColumnIndex("http_img")));
				apContent.setItemImg_local_path(cursor.getString(cursor
						.getColumnIndex("local_img")));
				contents.add(apContent);
			}

		} catch (Exception e) {
			contents = null;

		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return contents;
	}
	
	public ApproveBean getDetailInfo(int id)
	{
		return null;
	}
}
