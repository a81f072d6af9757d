/*
 * Captures a crash, saves its full stack trace to a cache file, and opens ErrorView with a
 * shortened copy before ending the process. One instance is kept in a static field, and the static
 * context is used both to build the file path and to start the activity.
 */
package breeze.pixel.weather.error_view.service;

import android.content.Context;
import android.content.Intent;

import breeze.pixel.weather.apps_util.utils.AppToolUtil;
import breeze.pixel.weather.error_view.view.ErrorView;

import brz.breeze.tool_utils.Blog;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

public class ErrorCatchService implements Thread.UncaughtExceptionHandler{
    private static ErrorCatchService service;
    private static Context mContext;
    /**
     * Creates the shared instance on the first call only; later calls return it and never use
     * their context argument.
     */
    public static ErrorCatchService getInstance(Context context){
        if(service==null){
            service=new ErrorCatchService(context);
        }
        return service;
    }
    /**
     * Each construction overwrites the static context that every instance reads.
     */
    public ErrorCatchService(Context context){
        mContext=context;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            e.printStackTrace(printWriter);
            // 获取异常的导致哪个Exception, 以便获得引起该异常的代码源
            Throwable cause = e.getCause();
            // Appends the trace of each nested cause after the top-level trace, walking getCause
            // until it returns null.
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            String result = stringWriter.toString();
            StringReader reader=new StringReader(result);
            BufferedReader br=new BufferedReader(reader);
            String s=null;
            StringBuilder sb=new StringBuilder();
            // Keeps only lines that mention the app package or java.lang. For example "at
            // breeze.pixel.weather.X.run" and "java.lang.NullPointerException" stay, while "at
            // android.os.Handler..." is dropped.
            while((s=br.readLine())!=null){
                if(s.contains("breeze.pixel.weather")||s.contains("java.lang")){
                    sb.append(s);
                    sb.append("\n");
                }
            }
            // The file gets the unfiltered trace, while the screen gets only the filtered lines.
            AppToolUtil.writeDataIntoFile(result, AppToolUtil.getCacheFile(mContext,"Exception")+"Exception.txt");
            printWriter.close();
            Intent error=new Intent(mContext, ErrorView.class);
            error.putExtra("error",sb.toString());
            // mContext need not be an Activity, and starting an activity from a non-Activity
            // context requires FLAG_ACTIVITY_NEW_TASK.
            error.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(error);
            System.exit(0);
        } catch (Exception ex) {
            Blog.e("ErrorCatchService",ex.toString());
        }
    }
}
