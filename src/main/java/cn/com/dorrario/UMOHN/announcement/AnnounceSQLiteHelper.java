/*
 * Creates the announce table in "announce3.db" at schema version 1. onUpgrade is empty, so a
 * version change leaves the existing table as it is.
 */
package cn.com.dorrario.UMOHN.announcement;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AnnounceSQLiteHelper extends SQLiteOpenHelper {
    public AnnounceSQLiteHelper(Context context) {
        super(context, "announce3.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The integer primary key on _id keeps ids unique; type is stored as an integer.
        String sql ="create table announce(_id integer primary key, createtime varchar(50), title varchar(100), author varchar(30), " +
                "detail varchar(500), newsimage varchar(100), type integer)";
        db.execSQL(sql);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
