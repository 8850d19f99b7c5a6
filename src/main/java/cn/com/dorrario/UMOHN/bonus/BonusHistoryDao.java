/*
 * Keeps a user's bonus history rows in the bonushistory table and a per-user id range in the
 * historyindex table. Both tables are reached through the SQLite helper. Every public instance
 * method opens a database into the shared db field, queries into the shared cursor field, and
 * calls close() before returning. Because those fields are shared, calls on one instance must run
 * one at a time. The index's fromHistoryId and toHistoryId bound the first page that
 * findAllByIndex reads. findLoadByIndex then pages further back from toHistoryId, ten rows at a
 * time.
 */
package cn.com.dorrario.UMOHN.bonus;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * 积分历史记录数据访问
 */
@SuppressLint("NewApi")
public class BonusHistoryDao {

	/**
	 * db and cursor are overwritten by each query method and cleared again by close().
	 */
	private BonusHistorySQLiteHelper bonusHistorySQLiteHelper;
	private SQLiteDatabase db = null;
	private Cursor cursor = null;

	public BonusHistoryDao(Context c) {
		bonusHistorySQLiteHelper = new BonusHistorySQLiteHelper(c);
	}

	/**
	 * 关闭数据库
	 * 
	 * @Title: close
	 */
	private void close() {
		// Fields are nulled after closing, so a second close() call does nothing.
		if (db != null && db.isOpen()) {
			db.close();
			db = null;
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
			cursor = null;
		}
	}

	/**
	 * 获取索引
	 * 
	 * @param user
	 *            用户
	 * @return
	 */
	public BonusHistoryIndexItem getIndexItemByUser(String user) {
		BonusHistoryIndexItem hisIndex = null;
		db = bonusHistorySQLiteHelper.getReadableDatabase();
		cursor = db.query("historyindex", null, "user=?",
				new String[] { user }, null, null, null, null);
		// The item is created before any row is checked, so a user without an index row gets an
		// empty item rather than null. Use isIndexExist to tell the two cases apart.
		hisIndex = new BonusHistoryIndexItem();
		// The loop runs at most once, because of the break. Columns are read by position 1 to 3,
		// so this depends on the column order of historyindex.
		while (cursor.moveToFirst()) {
			hisIndex.setUser(user);
			hisIndex.setFromHistoryId(cursor.getInt(1));
			hisIndex.setToHistoryId(cursor.getInt(2));
			hisIndex.setLoadAll(cursor.getInt(3));
			close();
			break;
		}
		close();
		return hisIndex;
	}

	/**
	 * 索引是否存在
	 * 
	 * @param user
	 *            用户
	 * @return
	 */
	public boolean isIndexExist(String user) {
		db = bonusHistorySQLiteHelper.getReadableDatabase();
		cursor = db.query("historyindex", null, "user=?",
				new String[] { user }, null, null, null, null);
		// Any matching row, even more than one, counts as existing.
		if (cursor.getCount() > 0) {
			close();
			return true;
		} else {
			close();
			return false;
		}
	}

	/**
	 * 更新索引
	 * 
	 * @param hisIndex
	 *            索引item
	 */
	public void updateIndex(BonusHistoryIndexItem hisIndex) {
		db = bonusHistorySQLiteHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("fromHistoryId", hisIndex.getFromHistoryId());
		values.put("toHistoryId", hisIndex.getToHistoryId());
		values.put("loadAll", hisIndex.getLoadAll());
		// Changes every historyindex row for the user and inserts nothing, so addIndex must
		// already have created the row.
		db.update("historyindex", values, "user=?",
				new String[] { hisIndex.getUser() });
		close();
	}

	/**
	 * 添加索引
	 * 
	 * @param hisIndex
	 *            索引item
	 */
	public void addIndex(BonusHistoryIndexItem hisIndex) {
		db = bonusHistorySQLiteHelper.getWritableDatabase();
		db.beginTransaction();
		ContentValues values = new ContentValues();
		// The two ids are stored from their string forms.
		values.put("fromHistoryId", "" + hisIndex.getFromHistoryId());
		values.put("toHistoryId", "" + hisIndex.getToHistoryId());
		values.put("user", hisIndex.getUser());
		values.put("loadAll", hisIndex.getLoadAll());
		db.insert("historyindex", null, values);
		db.setTransactionSuccessful();
		db.endTransaction();
		close();
	}

	/**
	 * 添加数据列表
	 * 
	 * @param hisList
	 *            数据列表
	 * @param user
	 *            用户
	 */
	public void add(List<BonusHistoryItem> hisList, String user) {
		db = bonusHistorySQLiteHelper.getWritableDatabase();
		// The whole list is inserted in one transaction, so all rows are committed together.
		db.beginTransaction();
		for (int i = 0; i < hisList.size(); i++) {
			BonusHistoryItem hisItem = hisList.get(i);
			ContentValues values = new ContentValues();
			// Every field is turned into a string by concatenation, so a null desc or user is
			// stored as the text "null".
			values.put("id", "" + hisItem.getId());
			values.put("typeid", "" + hisItem.getTypeid());
			values.put("value", "" + hisItem.getValue());
			values.put("balance", "" + hisItem.getBalance());
			values.put("time", "" + hisItem.getTime());
			values.put("user", "" + user);
			values.put("desc", "" + hisItem.getDesc());
			db.insert("bonushistory", null, values);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		close();
	}

	/**
	 * 加载数据,
	 * 
	 * @param hisList
	 *            列表引用
	 * @param index
	 *            索引实体
	 * @return
	 */
	public List<BonusHistoryItem> findAllByIndex(List<BonusHistoryItem> hisList,
			BonusHistoryIndexItem index) {
		// A null index returns null without opening the database or touching the list.
		if (index != null) {
			db = bonusHistorySQLiteHelper.getReadableDatabase();
			if (hisList != null) {
				// The caller's list is emptied and refilled in place, and the same object is
				// returned.
				hisList.clear();
			}
			// Returns at most 10 rows, newest id first, within the range. For example, from 5 and
			// to 30 gives ids 30 down to 21 when all exist.
			cursor = db.query("bonushistory", null,
					"user=? and id<=? and id>=?", new String[] {
							index.getUser(), "" + index.getToHistoryId(),
							"" + index.getFromHistoryId() }, null, null,
					"id desc", "10");
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				int typeid = cursor.getInt(cursor.getColumnIndex("typeid"));
				double value = cursor.getDouble(cursor.getColumnIndex("value"));
				double balance = cursor.getDouble(cursor
						.getColumnIndex("balance"));
				String time = cursor.getString(cursor.getColumnIndex("time"));
				String desc = cursor.getString(cursor.getColumnIndex("desc"));
				BonusHistoryItem item = new BonusHistoryItem(id, typeid, value,
						balance, time, desc);
				hisList.add(item);
			}
			close();
			return hisList;
		}
		return null;
	}

	/**
	 * 加载数据
	 * 
	 * @Title: findLoadByIndex
	 * @param hisList
	 * @param index
	 * @return
	 */
	public List<BonusHistoryItem> findLoadByIndex(
			List<BonusHistoryItem> hisList, BonusHistoryIndexItem index) {
		db = bonusHistorySQLiteHelper.getReadableDatabase();
		// Only ids strictly below toHistoryId are read, and they are appended without clearing the
		// list. For example, a toHistoryId of 21 adds ids 20 down to 11.
		cursor = db.query("bonushistory", null, "user=? and id<? ",
				new String[] { index.getUser(), "" + index.getToHistoryId() },
				null, null, "id desc", "10");
		while (cursor.moveToNext()) {
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			int typeid = cursor.getInt(cursor.getColumnIndex("typeid"));
			double value = cursor.getDouble(cursor.getColumnIndex("value"));
			double balance = cursor.getDouble(cursor.getColumnIndex("balance"));
			String time = cursor.getString(cursor.getColumnIndex("time"));
			String desc = cursor.getString(cursor.getColumnIndex("desc"));
			BonusHistoryItem item = new BonusHistoryItem(id, typeid, value,
					balance, time, desc);
			hisList.add(item);
		}
		close();
		return hisList;
	}

	/**
	 * 获取本地记录条数
	 * 
	 * @Title: getCount
	 * @return int
	 */
	public int getCount() {
		db = bonusHistorySQLiteHelper.getReadableDatabase();
		// Counts the rows of every user, not only one.
		cursor = db.query("bonushistory", null, null, null, null, null, null);
		int count = cursor.getCount();
		close();
		return count;
	}

	/**
	 * 删除所有bonushistory中元素
	 * 
	 * @Title: deleteAll
	 * @param c
	 * @return int
	 */
	public static int deleteAll(Context c) {
		// Static, with its own helper and database, so it needs no DAO instance. It returns the
		// number of rows deleted.
		int res = 0;
		BonusHistorySQLiteHelper sqLiteHelper = new BonusHistorySQLiteHelper(c);
		SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
		res = db.delete("bonushistory", null, null);
		db.close();
		return res;
	}

}
