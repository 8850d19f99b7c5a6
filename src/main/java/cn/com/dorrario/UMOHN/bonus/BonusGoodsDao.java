/*
 * Stores exchangeable goods and a per-user paging index in the local SQLite database that
 * BonusGoodsSQLiteHelper creates. Every public method opens a database through the helper and
 * keeps it, along with any cursor, in the shared db and cursor fields. Each one calls close()
 * before returning, so calls on one instance must not overlap. The index row records a user's
 * score range and the last item read, and findLoadByIndex pages through the goods with it. add and
 * addIndex write their rows inside a transaction.
 */
package cn.com.dorrario.UMOHN.bonus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 *
 * 用户积分数据库接口
 * 
 */
public class BonusGoodsDao {
	private BonusGoodsSQLiteHelper bonusGoodsSQLiteHelper;
	private SQLiteDatabase db = null;
	private Cursor cursor = null;

	/**
	 * @param context
	 */
	public BonusGoodsDao(Context context) {
		this.bonusGoodsSQLiteHelper = new BonusGoodsSQLiteHelper(context);
	}

	/**
	 * Closes the database first and then the cursor, setting each to null, so calling it again
	 * does nothing.
	 */
	private void close() {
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
	 * 获取用户本地索引数据
	 * @param user
	 * @return
	 */
	public BonusGoodsIndexItem getIndexItemByUser(String user) {
		// Expects a row for this user: on an empty result moveToFirst returns false and the getInt
		// calls fail, so isIndexExist can be checked first. Column indexes 1 to 5 follow the
		// goodsindex creation order, scoreStart through loadAll, with user at 0.
		db = bonusGoodsSQLiteHelper.getReadableDatabase();
		cursor = db.query(BonusGoodsSQLiteHelper.GOODSINDEX, null, "user=?", new String[]{user}, null, null, null,
				null);
		BonusGoodsIndexItem indexItem = new BonusGoodsIndexItem();
		cursor.moveToFirst();
		indexItem.setUser(user);
		indexItem.setScoreStart(cursor.getInt(1));
		indexItem.setScoreEnd(cursor.getInt(2));
		indexItem.setLastRewardId(cursor.getInt(3));
		indexItem.setLastRewardScore(cursor.getInt(4));
		indexItem.setLoadAll(cursor.getInt(5));
		close();
		return indexItem;
	}

	/**
	 * 更新本地用户数据索引
	 * @param item
	 */
	public void updateIndex(BonusGoodsIndexItem item) {
		db = bonusGoodsSQLiteHelper.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("user", item.getUser());
		contentValues.put("scoreStart", item.getScoreStart());
		contentValues.put("scoreEnd", item.getScoreEnd());
		contentValues.put("lastRewardId", item.getLastRewardId());
		contentValues.put("lastRewardScore", item.getLastRewardScore());
		contentValues.put("loadAll", item.getLoadAll());

		// Changes only an existing row for item.getUser(); if no row matches, nothing is written.
		db.update(BonusGoodsSQLiteHelper.GOODSINDEX, contentValues, "user=?", new String[]{item.getUser()});
		close();
	}

	/**
	 * 判断用户本地数据索引是否存在
	 * @param user
	 * @return
	 */
	public boolean isIndexExist(String user) {
		db = bonusGoodsSQLiteHelper.getReadableDatabase();
		cursor = db.query(BonusGoodsSQLiteHelper.GOODSINDEX, null, "user=?", new String[]{user}, null, null, null,
				null);
		// True when any row has this user; since user is the primary key, there is at most one
		// such row.
		if (cursor.getCount() > 0) {
			close();
			return true;
		}
		close();
		return false;
	}

	/**
	 * 获取ID最大的Item
	 * @param beList
	 * @return
	 */
	public BonusExchangeGoodsItem getMaxIdItem(List<BonusExchangeGoodsItem> beList) {
		// A null list returns null, and an empty list makes get(0) throw. On ties the earliest
		// entry wins: ids "3", "9", "9", "5" return the item at index 1. A non-numeric id makes
		// parseInt throw.
		BonusExchangeGoodsItem item = null;
		if (beList != null) {
			int maxid = Integer.parseInt(beList.get(0).getId());
			int index = 0;
			for (int i = 0; i < beList.size(); i++) {
				if (Integer.parseInt(beList.get(i).getId()) > maxid) {
					maxid = Integer.parseInt(beList.get(i).getId());
					index = i;
				}
			}
			item = beList.get(index);
		}
		return item;
	}

	/**
	 * 添加本地用户数据索引
	 * @param indexItem
	 */
	public void addIndex(BonusGoodsIndexItem indexItem) {

		db = bonusGoodsSQLiteHelper.getWritableDatabase();
		// If the user already has a row, the primary key makes insert return -1 without throwing,
		// and the old index row stays as it was.
		db.beginTransaction();
		ContentValues contentValues = new ContentValues();
		contentValues.put("user", indexItem.getUser());
		contentValues.put("scoreStart", indexItem.getScoreStart());
		contentValues.put("scoreEnd", indexItem.getScoreEnd());
		contentValues.put("lastRewardId", indexItem.getLastRewardId());
		contentValues.put("lastRewardScore", indexItem.getLastRewardScore());
		contentValues.put("loadAll", indexItem.getLoadAll());
		db.insert(BonusGoodsSQLiteHelper.GOODSINDEX, null, contentValues);
		db.setTransactionSuccessful();
		db.endTransaction();
		close();
	}

	/**
	 * 批量添加数据
	 * @param beList
	 */
	public void add(List<BonusExchangeGoodsItem> beList, String user) {

		db = bonusGoodsSQLiteHelper.getWritableDatabase();
		//开启事务
		db.beginTransaction();
		for (int i = 0; i < beList.size(); i++) {
			BonusExchangeGoodsItem be = beList.get(i);
			ContentValues contentValues = new ContentValues();
			// Every value is stored as text, and "" + null becomes the text "null". The point and
			// price columns turn numeric text into numbers through SQLite type affinity. content
			// is never written here, so it stays null for these rows.
			contentValues.put("id", "" + be.getId());
			contentValues.put("name", "" + be.getName());
			contentValues.put("point", "" + be.getPoint());
			contentValues.put("price", "" + be.getPrice());
			contentValues.put("imgSrc", "" + be.getImgSrc());
			contentValues.put("startTime", "" + be.getStartTime());
			contentValues.put("endTime", "" + be.getEndTime());
			contentValues.put("user", "" + user);
			// A row whose id already exists fails on the primary key and insert returns -1; the
			// loop and the transaction carry on.
			db.insert(BonusGoodsSQLiteHelper.GOODSTABLE, null, contentValues);
		}
		//事务执行结束
		db.setTransactionSuccessful();
		db.endTransaction();
		close();
	}

	/**
	 * 从本地读取含有降序指针分分页数据
	 * @param beList
	 * @param index
	 * @return
	 */
	public List<BonusExchangeGoodsItem> findLoadByIndex(List<BonusExchangeGoodsItem> beList, BonusGoodsIndexItem index) {

		db = bonusGoodsSQLiteHelper.getReadableDatabase();
		// Returns a keyset page of at most 10 rows after the position (scoreEnd, lastRewardId),
		// ordered by point descending and then id ascending. With scoreEnd 500 and lastRewardId 7,
		// rows (500, 8) and (480, 3) qualify but (500, 7) does not. Rows are appended to beList,
		// which is not cleared.
		cursor = db.query(BonusGoodsSQLiteHelper.GOODSTABLE, null,
				"user=? and (point<? or (point=? and id>?))",
				new String[]{index.getUser(), index.getScoreEnd() + "", index.getScoreEnd() + "",
						index.getLastRewardId() + ""}, null, null, "point desc,id asc", "10");
		while (cursor.moveToNext()) {
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			int point = cursor.getInt(cursor.getColumnIndex("point"));
			// price is read as a double, so a stored "12" comes back as "12.0".
			double price = cursor.getDouble(cursor.getColumnIndex("price"));
			String imgSrc = cursor.getString(cursor.getColumnIndex("imgSrc"));
			String startTime = cursor.getString(cursor.getColumnIndex("startTime"));
			String endTime = cursor.getString(cursor.getColumnIndex("endTime"));
			String content = cursor.getString(cursor.getColumnIndex("content"));
			BonusExchangeGoodsItem be = new BonusExchangeGoodsItem(String.valueOf(id), name, String.valueOf(point),
					String.valueOf(price), imgSrc, startTime, endTime, content);
			beList.add(be);
		}
		close();

		return beList;
	}

	/**
	 * 从本地读取范围内的所有数据
	 * @param beList
	 * @param index
	 * @return
	 */
	public List<BonusExchangeGoodsItem> findAllByIndex(List<BonusExchangeGoodsItem> beList, BonusGoodsIndexItem index) {

		db = bonusGoodsSQLiteHelper.getReadableDatabase();
		if (beList != null) {
			// Unlike findLoadByIndex, this clears the list before filling it.
			beList.clear();
		}
		// Covers the inclusive range scoreStart to scoreEnd, highest points first, and returns at
		// most 10 rows.
		cursor = db.query(BonusGoodsSQLiteHelper.GOODSTABLE, null, "user=? and point<=? and point>=?",
				new String[]{index.getUser(), index.getScoreEnd() + "", index.getScoreStart() + ""}, null, null,
				"point desc", "10");
		while (cursor.moveToNext()) { // 遍历查询结果
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			int point = cursor.getInt(cursor.getColumnIndex("point"));
			double price = cursor.getDouble(cursor.getColumnIndex("price"));
			String imgSrc = cursor.getString(cursor.getColumnIndex("imgSrc"));
			String startTime = cursor.getString(cursor.getColumnIndex("startTime"));
			String endTime = cursor.getString(cursor.getColumnIndex("endTime"));
			String content = cursor.getString(cursor.getColumnIndex("content"));
			BonusExchangeGoodsItem be = new BonusExchangeGoodsItem(String.valueOf(id), name, String.valueOf(point),
					String.valueOf(price), imgSrc, startTime, endTime, content);
			beList.add(be);
		}
		close();

		return beList;
	}

	/**
	 * 获取数据个数
	 * @return
	 */
	public int getCount() {

		db = bonusGoodsSQLiteHelper.getReadableDatabase();
		// Counts rows for every user, not just one.
		cursor = db.query(BonusGoodsSQLiteHelper.GOODSTABLE, null, null, null, null, null, null);
		int count = cursor.getCount();
		close();

		return count;
	}

}
