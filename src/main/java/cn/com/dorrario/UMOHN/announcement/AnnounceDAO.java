/*
 * Stores and reads announcements in the local SQLite "announce" table through
 * AnnounceSQLiteHelper. Each call opens a database and closes it before returning. The id and type
 * are parsed into integers when written and turned back into strings when read. findAll returns
 * rows from the newest 30, filtered by the enabled type codes.
 */
package cn.com.dorrario.UMOHN.announcement;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class AnnounceDAO {

    private AnnounceSQLiteHelper sqLiteHelper;

    public AnnounceDAO(Context context) {
        sqLiteHelper = new AnnounceSQLiteHelper(context);

    }

    /**
     * The id and type must be numeric strings. An id that is already present fails the primary
     * key, so insert returns -1 and the existing row stays unchanged.
     */
    public void add(AnnouncementItem ann) {
        SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", Integer.parseInt(ann.getId()));
        contentValues.put("createtime", ann.getCreateTime());
        contentValues.put("title", ann.getTitle());
        contentValues.put("author", ann.getAuthor());
        contentValues.put("detail", ann.getDetail());
        contentValues.put("newsimage", ann.getNewsImage());
        contentValues.put("type", Integer.parseInt(ann.getType()));
        db.insert("announce", null, contentValues);
        db.close();
    }

    /**
     * A flag counts as enabled only when it equals 1, and with every flag off the result is empty.
     * The limit of 30 applies before the type filter; for example, if the 30 newest rows are all
     * type 2000, nothing is returned. The caller's list is cleared and reused, or a new one is
     * made when it is null.
     */
    public List<AnnouncementItem> findAll(List<AnnouncementItem> myList, int water, int gas, int car, int construction) {
        SQLiteDatabase db = sqLiteHelper.getReadableDatabase();
        List<String> type = new ArrayList<String>();
        if (water == 1) {
            type.add("1001");
        }
        if (gas == 1) {
            type.add("1002");
        }
        if (car == 1) {
            type.add("1003");
        }
        if (construction == 1) {
            type.add("1004");
        }
        if (myList != null) {
            myList.clear();
        } else {
            myList = new ArrayList<AnnouncementItem>();
        }
        Cursor cs = db.query("announce", null, null, null, null, null, "createtime desc", "30");
        while (cs.moveToNext()) {
            String id = "" + cs.getInt(cs.getColumnIndex("_id"));
            String title = cs.getString(cs.getColumnIndex("title"));
            String author = cs.getString(cs.getColumnIndex("author"));
            String createTime = cs.getString(cs.getColumnIndex("createtime"));
            String details = cs.getString(cs.getColumnIndex("detail"));
            String newimage = cs.getString(cs.getColumnIndex("newsimage"));
            String tp = "" + cs.getInt(cs.getColumnIndex("type"));
            AnnouncementItem annItem = new AnnouncementItem(id, title, author, details, createTime, newimage, tp);

            if (type.contains(tp)) {
                myList.add(annItem);
            }
        }
        cs.close();
        db.close();
        return myList;
    }

    /**
     * Returns 1 if any row exists and 0 otherwise, not the number of rows.
     */
    public int announceCount() {
        SQLiteDatabase db = sqLiteHelper.getReadableDatabase();
        Cursor cs = db.query("announce", null, null, null, null, null, null);
        boolean isExists = cs.moveToNext();
        cs.close();
        db.close();
        return (isExists) ? 1 : 0;
    }

    /**
     * Uses its own helper, so it needs no DAO instance. The null where clause removes every row,
     * and the return value is the number of rows deleted.
     */
    public static int deleteAnn(Context context){
        AnnounceSQLiteHelper sqLiteHelper = new AnnounceSQLiteHelper(context);
        SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
        int res = db.delete("announce", null, null);
        db.close();
        return res;
    }
}
