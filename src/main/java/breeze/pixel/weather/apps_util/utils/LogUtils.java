/*
 * Mirrors each message both to Android logcat and to a per-day text file in the cache folder named
 * Logcat. Each of the five level methods calls the matching android.util.Log method and then
 * makeLog, which formats one line and appends it, creating the file when absent. The file path is
 * built from BaseView.mBaseContext, static state read on every call.
 */
package breeze.pixel.weather.apps_util.utils;

import android.util.Log;

import breeze.pixel.weather.BaseView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LogUtils {

    /**
     * 日志登记，1为标准模式，输出所有log信息，2为调试模式，3为基本模式，4为简单模式，5为错误模式，6为关闭
     * */
    private static final int LEVEL=1;

    private static final int _DEBUG=2;

    private static final int _Info=3;

    private static final int _WARN=4;

    private static final int _ERROR=5;

    private static final int _NOTHING=6;

    private static final int _STANDARD=1;

    public static final String TAG=LogUtils.class.getSimpleName();

    public static void v(String tag,String s){
        Log.v(tag,s);
        makeLog(tag,"V",s);
    }

    public static void d(String tag,String s){
        Log.d(tag,s);
        makeLog(tag,"D",s);
    }

    public static void i(String tag,String s){
        Log.i(tag,s);
        makeLog(tag,"I",s);
    }

    public static void w(String tag,String s){
        Log.w(tag,s);
        makeLog(tag,"W",s);
    }

    public static void e(String tag,String s){
        Log.e(tag,s);
        makeLog(tag,"E",s);
    }

    /**
     * For d("Main","hello") this appends "D/[timestamp]Main\thello\n"; the file name carries only
     * the yyyy-MM-dd date, so all lines from one day share one file.
     */
    private static void makeLog(String tag,String level,String s){
        StringBuilder builder=new StringBuilder();
        builder.append(level+"/")
                .append("["+AppToolUtil.getSimpleDate("yyyy-MM-dd HH:mm:ss")+"]")
                .append(tag+"\t")
                .append(s+"\n");
        String path=AppToolUtil.getCacheFile(BaseView.mBaseContext,"Logcat")+AppToolUtil.getSimpleDate("yyyy-MM-dd")+".txt";
        File file=new File(path);
        if(!file.exists()){
            try {
                file.createNewFile();
            }catch (IOException e){
                // 只写入系统日志，避免写文件失败时递归调用
                Log.e(tag,e.toString());
            }
        }
        // Opening with append true keeps the day's earlier lines, and try-with-resources closes
        // the writer even when the write fails.
        try (FileWriter writer=new FileWriter(file.getPath(),true)) {
            writer.write(builder.toString());
            writer.flush();
        }catch (IOException e){
            Log.e(tag,e.toString());
        }
    }


}
