/*
 * Stores and reads regulation entries in the local regulations table that RegulationsSQLiteHelper
 * creates. Each instance method opens a database from the one helper, does its work and closes it
 * again, so calls share no open connection. add writes a whole batch inside one transaction.
 * findAll and beforTargetTime each read at most 20 rows, newest first by createtime: the first
 * replaces a list's contents and the second appends older rows to it. The static deleteAll empties
 * the table without needing an instance.
 */
package cn.com.dorrario.UMOHN.regulations;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class RegulationsDAO {
    private RegulationsSQLiteHelper regulationsSQLiteHelper;
    
    public RegulationsDAO(Context context) {
        regulationsSQLiteHelper = new RegulationsSQLiteHelper(context);
    }
    
    public void add(List<RegulationsItem> regulationsList) {
    	
        // The whole batch goes in one transaction, so it is committed once at endTransaction
        // rather than once per row; an empty list commits nothing.
        SQLiteDatabase db = regulationsSQLiteHelper.getWritableDatabase();
        db.beginTransaction();
        for (int i = 0; i < regulationsList.size(); i++) {
            RegulationsItem regulationsItem = regulationsList.get(i);
            ContentValues contentValues = new ContentValues();
            contentValues.put("_id", regulationsItem.getId());
            contentValues.put("createtime", regulationsItem.getCreate_time());
            contentValues.put("title", regulationsItem.getTitle());
            // insert returns -1 instead of throwing when a row is refused, for example a duplicate
            // _id, and the result is not checked, so such rows are skipped and the rest still
            // commit.
            db.insert("regulations", null, contentValues);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }
    
    public List<RegulationsItem> findAll(List<RegulationsItem> list) {
        SQLiteDatabase db = regulationsSQLiteHelper.getReadableDatabase();
        // The caller's list is emptied and refilled, so the same object comes back holding only
        // the newest rows.
        if(list!=null){
        	list.clear();
        }
        // createtime is a varchar column, so "desc" sorts the values as text, and the "20" limit
        // caps the result at twenty rows.
        Cursor cursor = db.query("regulations", null, null, 
                        null, null, null, "createtime desc", "20");
        
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String time = cursor.getString(cursor.getColumnIndex("createtime"));
            RegulationsItem regulationsItem = new RegulationsItem(id, title,time);
            list.add(regulationsItem);
        }
        cursor.close();
        db.close();
        return list;
    }
    
    
    /**
     * Yields only 0 or 1: it reads just the first row, so any non-empty table gives 1.
     */
    public int getRegulationsCount() {
        SQLiteDatabase db = regulationsSQLiteHelper.getReadableDatabase();
        Cursor cursor = db.query("regulations", null, null, 
                                    null, null, null, null);
        int count = 0;
        if (cursor.moveToNext()) {
            count = 1;
        }
        cursor.close();
        db.close();
        return count;
    }
    
    /**
     * Unlike findAll this appends without clearing, so passing the createtime of the oldest item
     * already shown adds up to 20 strictly older rows after it.
     */
    public List<RegulationsItem> beforTargetTime(List<RegulationsItem> list, String targetTime){
    	
    	SQLiteDatabase db = regulationsSQLiteHelper.getReadableDatabase();
        // The "<" comparison is textual, matching the varchar column, so targetTime must be
        // written in the same format as the stored values.
        Cursor cursor = db.query("regulations", null, "createtime < ?", 
                        new String[]{targetTime}, null, null, "createtime desc", "20");
        
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String time = cursor.getString(cursor.getColumnIndex("createtime"));
            RegulationsItem baseRegulationsItem = new RegulationsItem(id, title,time);
            list.add(baseRegulationsItem);
        }
        cursor.close();
        db.close();
    	
    	return list;
    }
    
    /**
     * Builds its own helper from the context, so it can run without a DAO instance, and returns
     * whatever delete reports.
     */
    public static int deleteAll(Context context) {
    	RegulationsSQLiteHelper regulationsSQLiteHelper = new RegulationsSQLiteHelper(context);
        SQLiteDatabase db = regulationsSQLiteHelper.getWritableDatabase();
        int res = db.delete("regulations", null, null);
        db.close();
        return res;
    }
}
