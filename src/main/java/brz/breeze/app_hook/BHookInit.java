/*
 * Keeps the process's Application in static state and routes logging through it. setApplication
 * has to run first, because the log helpers call getApplication() to prefix each message with the
 * package name, and logException passes its context to BExceptionCatcher. addExceptionCatcher
 * makes the BExceptionCatcher instance the default handler for uncaught exceptions.
 */
package brz.breeze.app_hook;

import android.app.Application;
import android.content.Context;

import brz.breeze.service_utils.BExceptionCatcher;
import brz.breeze.tool_utils.Blog;

public class BHookInit {

    public static final String TAG=BHookInit.class.getSimpleName();

    private static Application mApplication;

    private static Blog log ;

    public static void addExceptionCatcher(Context context){
        Thread.UncaughtExceptionHandler
                handler=BExceptionCatcher.getInstance(context);
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    public static Application getApplication() {
        return mApplication;
    }

    public static void logBool(boolean b){
        String s=(b)?"true":"false";
        Blog.d(TAG, BHookInit.getApplication().getPackageName()+"："+s);
    }

    public static void logException(Exception e){
           BExceptionCatcher.e(BHookInit.getApplication()
                   .getApplicationContext(),e);
    }

    public static void logString(String a){
        Blog.d(TAG, BHookInit.getApplication().getPackageName()+"："+a);
    }

    public static void logint(int b){
        Blog.d(TAG, BHookInit.getApplication().getPackageName()+"："+b);
    }

    public static void setApplication(Application application) {
        mApplication = application;
        // Only the first call creates the Blog; later calls replace mApplication but keep the
        // existing Blog.
        if (log==null){
            log=new Blog(mApplication.getApplicationContext());
        }
    }
}
