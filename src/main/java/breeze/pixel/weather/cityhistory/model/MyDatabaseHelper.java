/*
 * Creates the SQLite table of saved cities, with name and ID text columns, the first time the
 * database is opened. Upgrades between versions do nothing.
 */
package breeze.pixel.weather.cityhistory.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import brz.breeze.tool_utils.Blog;

public class MyDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "MyDatabaseHelper";
    private static final String _CREATE_CITYS = "create table Citys ("
            + "Name text,"
            + "ID text)";

    public MyDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not yet exist, before the first handle is
        // returned.
        db.execSQL(_CREATE_CITYS);
        Blog.i(TAG,"数据库创建成功");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
