package breeze.pixel.weather;

import android.app.Activity;
import android.app.Application;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.security.Permission;

import breeze.pixel.weather.service.app_widget.WeatherUtils;
import stubserver.Host;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stand-in server runs, and the app's static singletons, which keep
 * the first test's Application, are cleared so that each test starts as a fresh process would.
 * The crash handler ends the process with System.exit: here that is refused, so the test JVM stays.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final String[] SINGLETONS = {
            "breeze.pixel.weather.apps_util.utils.appsettings.AppSettings#mAppSettings",
            "breeze.pixel.weather.service.app_widget.WeatherUtils#sets",
            "breeze.pixel.weather.service.app_widget.WeatherUtils#nowBaseBean",
            "breeze.pixel.weather.service.app_widget.WeatherUtils#dailyBean7D",
            "breeze.pixel.weather.cityhistory.model.MyDatabaseUtils#utils",
            "breeze.pixel.weather.cityhistory.model.MyDatabaseUtils#helper",
            "breeze.pixel.weather.cityhistory.model.MyDatabaseUtils#db",
            "breeze.pixel.weather.error_view.service.ErrorCatchService#service",
            "breeze.pixel.weather.apps_util.utils.TTSUtils#ttsUtils",
            "breeze.pixel.weather.service.app_widget.mappwidget_1.MAppWidgetService_1#sets",
            "breeze.pixel.weather.service.app_widget.mappwidget_1.MAppWidgetService_1#context",
            "breeze.pixel.weather.service.app_widget.mappwidget_1.MAppWidgetService_1#lastData",
            "breeze.pixel.weather.service.app_widget.mappwidget_1.MAppWidget_1#sets",
            "breeze.pixel.weather.service.app_widget.widgets.MAppWidget_2#sets",
            "com.qweather.sdk.view.HeContext#context",
    };

    static {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                for (StackTraceElement frame : new Throwable().getStackTrace()) {
                    if (frame.getClassName().startsWith("breeze.pixel.weather.error_view")) {
                        throw new SecurityException("System.exit(" + status + ") refused in tests");
                    }
                }
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
    }

    protected Application app;

    @Before
    public void freshProcess() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        for (String name : SINGLETONS) {
            String[] parts = name.split("#");
            Field field = Class.forName(parts[0]).getDeclaredField(parts[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        WeatherUtils.context = app;
        WeatherUtils.config();
    }

    /** The stand-in server's test switches (README) hold for one test only. */
    @After
    public void clearStubSwitches() {
        for (String name : new String[]{"stub.qweather.exhausted", "stub.qweather.down", "stub.app.newest",
                "stub.app.minimum", "stub.bmob.fail", "stub.ceic.notable", "stub.typhoon.fail"}) {
            System.clearProperty(name);
        }
    }

    /** Taps an item of the main screen's drawer and starts the screen it asks for. */
    protected static <T extends Activity> T openFromDrawer(Activity main, int item, Class<T> screen) {
        NavigationView nav = main.findViewById(R.id.main_navigationView);
        nav.getMenu().performIdentifierAction(item, 0);
        return Host.start(screen, shadowOf(main).getNextStartedActivity());
    }
}
