/*
 * Creates regulations.db at version 1 with one regulations table, keyed by _id and holding
 * createtime and title as text, which RegulationsDAO reads and writes.
 */
package cn.com.dorrario.UMOHN.regulations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RegulationsSQLiteHelper extends SQLiteOpenHelper {

    public RegulationsSQLiteHelper(Context context) {
        super(context, "regulations.db", null, 1); 
    }
    
    @Override 
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table regulations(_id integer primary key, "  
                + "createtime varchar(50), title varchar(100))"); 
    }
    
    @Override 
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
