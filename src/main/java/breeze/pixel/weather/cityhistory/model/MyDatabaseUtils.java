/*
 * Reads and writes the saved-city table through one shared database handle. The first constructor
 * call opens the database file and keeps the helper and handle in static fields, so later
 * instances reuse them, and getInstance keeps a single instance. Adds skip IDs already stored,
 * deletes check first that the ID exists, and reads turn each row into a CityInfo.
 */
package breeze.pixel.weather.cityhistory.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import brz.breeze.tool_utils.Blog;

import java.util.ArrayList;
import java.util.List;

public class MyDatabaseUtils {
    private static final String TAG = "MyDatabaseUtils";
    private static Context mContext;
    private static MyDatabaseHelper helper;
    private static SQLiteDatabase db;
    private static MyDatabaseUtils utils;


/**
 * Only the first call opens the database. The application context is used so the static helper
 * does not hold on to the calling activity.
 */
public MyDatabaseUtils(Context context){
    if(helper == null){
        helper = new MyDatabaseHelper(context.getApplicationContext(),"Citys.db",null,1);
        helper.getWritableDatabase();
        db= helper.getWritableDatabase();
    }
    mContext = context.getApplicationContext();



}
public static MyDatabaseUtils getInstance(Context context) {
    if (utils == null) {
        utils = new MyDatabaseUtils(context);
    }
    return utils;
}

    public void addData(String name,String id){
        //防止重复数据
    if(!getIsExiseData(id)){
        ContentValues values = new ContentValues();
        values.put("Name",name);
        values.put("ID",id);
        db.insert("Citys",null,values);
        Blog.i(TAG,"数据库添加数据："+name+id);
        values.clear();
    }
}
    public void deleteData(String id){

        if(getIsExiseData(id)) {
            db.delete("Citys", "ID = ?", new String[]{id});
            Blog.i(TAG, "数据库删除数据：" + id);
        }
    }
    public void deleteAll(){
        db.delete("Citys","ID != ?",new String[]{""});
        Blog.i(TAG,"数据库清空数据");
    }

    public List<CityInfo> getAllData(){
        Cursor cursor = db.query("Citys",null,null,null,null,null,null);
        List<CityInfo> list= new ArrayList<>();
        // moveToFirst is false on an empty table, so an empty list is returned.
        if(cursor.moveToFirst()){
            do{
                //遍历
                //获取数据，获取该行所对应列的索引值
                String name = cursor.getString(cursor.getColumnIndex("Name"));
                String id = cursor.getString(cursor.getColumnIndex("ID"));
                CityInfo info = new CityInfo();
                info.setCityID(id);
                info.setCityName(name);
                list.add(info);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public boolean getIsExiseData(String id){
        // The query already filters on ID equality. The loop then checks each returned ID against
        // the argument, ignoring case, and sets the flag if any matches.
        Cursor cursor = db.query("Citys",new String[]{"ID"},"ID = ?",new String[]{id},null,null,null);
        boolean isExistData = false;
        if(cursor.moveToFirst()){
            do{
                if(id.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("ID")))){
                    isExistData = true;
                }
            }while (cursor.moveToNext());
        }
        cursor.close();
        return isExistData;
    }

}
