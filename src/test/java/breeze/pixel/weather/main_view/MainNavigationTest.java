/*
 * Walks the main screen's navigation once the default city 北京 is shown. The drawer opens, six menu
 * items each start their screen, and the city-list, share and forecast buttons start theirs, with
 * the city in the extras. Two back presses then finish the activity. Robolectric only records
 * started activities, so every step runs the main looper and then reads the next recorded intent.
 */
package breeze.pixel.weather.main_view;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import breeze.pixel.weather.AppTest;
import breeze.pixel.weather.R;
import breeze.pixel.weather.aboutapp.view.AboutView;
import breeze.pixel.weather.apps_util.utils.appsettings.SettingsView;
import breeze.pixel.weather.cityhistory.view.CityHistory;
import breeze.pixel.weather.earthquake.view.EarthquakeActivity;
import breeze.pixel.weather.moretool.MoreToolView;
import breeze.pixel.weather.search_city.view.SearchCityView;
import breeze.pixel.weather.share.view.ShareWeatherView;
import breeze.pixel.weather.typhoon.TyphoonInfoActivity;
import breeze.pixel.weather.weather_forecast.view.WeatherForecastView;
import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drawer items and toolbar buttons open their screens; back twice exits. */
public class MainNavigationTest extends AppTest {

    /**
     * Posted work runs first, because a click may post its startActivity; the call then removes
     * and returns the oldest recorded intent, or null.
     */
    private Intent next() {
        Host.idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The match is on the component's class name, because a recorded intent holds a ComponentName
     * and not a Class.
     */
    private void opens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Runs the drawer's slide to its end (nothing draws here, so nothing else moves it). */
    private static void settle(DrawerLayout drawer) {
        // Each round runs posted work and then moves the drawer's scroller on by one step, which a
        // draw pass would normally do; the test relies on three rounds being enough.
        for (int i = 0; i < 3; i++) {
            Host.idle();
            drawer.computeScroll();
        }
    }

    @Test
    public void drawerAndToolbarOpenScreensBackTwiceExits() throws Exception {
        Activity main = Host.launchMain();
        // Navigation starts only once the city shows, so the share and forecast extras later
        // already hold 北京 and CN101010100.
        assertTrue(Host.waitFor(() -> "北京".equals(Host.text(main, R.id.main_city_name)), 20000));
        DrawerLayout drawer = main.findViewById(R.id.mainDrawerLayout);
        NavigationView navigation = main.findViewById(R.id.main_navigationView);
        main.findViewById(R.id.main_open_drawer).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(navigation));
        Menu menu = navigation.getMenu();
        int[] items = {R.id.menu_change_city, R.id.menu_earthquake, R.id.menu_typhoon, R.id.menu_app_settings, R.id.menu_about, R.id.menu_more_tool};
        Class<?>[] screens = {SearchCityView.class, EarthquakeActivity.class, TyphoonInfoActivity.class, SettingsView.class, AboutView.class, MoreToolView.class};
        // items and screens are parallel arrays: the menu item at index i must open the screen at
        // index i.
        for (int i = 0; i < items.length; i++) {
            // performIdentifierAction goes through the navigation view's item listener, just as a
            // tap does.
            menu.performIdentifierAction(items[i], 0);
            opens(screens[i], next());
        }
        // A second click on the same button ends with the drawer closed, even though no menu item
        // was shown to close it.
        main.findViewById(R.id.main_open_drawer).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(navigation));
        main.findViewById(R.id.main_more_city).performClick();
        opens(CityHistory.class, next());
        main.findViewById(R.id.main_share).performClick();
        Intent share = next();
        opens(ShareWeatherView.class, share);
        // The share screen gets the shown city name, and the forecast screen gets the city id with
        // its CN prefix.
        assertEquals("北京", share.getStringExtra("cityName"));
        main.findViewById(R.id.main2_forecast).performClick();
        Intent forecast = next();
        opens(WeatherForecastView.class, forecast);
        assertEquals("CN101010100", forecast.getStringExtra("cityID"));
        // back twice exits
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再次操作就可以退出啦！", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Robolectric doesn't destroy the activity here, so the exit is read through isFinishing.
        assertTrue(main.isFinishing());
    }
}
