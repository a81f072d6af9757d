/*
 * Application that first stores itself in BHookInit and installs the default uncaught-exception
 * handler, then runs the framework's onCreate.
 */
package brz.breeze.app_hook;

import android.app.Application;

public class BHookApp extends Application {

    public static final String TAG=BHookApp.class.getSimpleName();

    @Override
    public void onCreate() {
        BHookInit.setApplication(this);
        BHookInit.addExceptionCatcher(this);//异常捕获
        super.onCreate();
    }
}
