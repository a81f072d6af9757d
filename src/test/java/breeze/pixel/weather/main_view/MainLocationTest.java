/*
 * Tests how MainView picks its first city. When GPS is enabled and has a last known location, the
 * coordinates resolve to a city that is then stored as the default. When the fine-location
 * permission is refused, a toast appears and the screen falls back to CN101010100. Location state
 * is set on the shadow LocationManager before launch because the activity reads it while it
 * starts.
 */
package breeze.pixel.weather.main_view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import breeze.pixel.weather.AppTest;
import breeze.pixel.weather.R;
import breeze.pixel.weather.apps_util.utils.appsettings.AppSettings;
import breeze.pixel.weather.main_view.view.MainView;
import stubserver.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainLocationTest extends AppTest {

    // Permission given and a last known fix near 广州: the coordinate lookup gives 广州.
    @Test
    public void lastKnownLocationGivesNearestCity() throws Exception {
        // The shadow is configured before launchMain because the activity asks for the last known
        // location while it starts.
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(113.3);
        fix.setLatitude(23.1);
        // Both the provider flag and the last known location are set; the location is at longitude
        // 113.3, latitude 23.1.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Activity main = Host.launchMain();
        // The test waits for both conditions together, since the city id can appear before the
        // warning request finishes; 20000 ms covers the lookup, weather and warning calls in turn.
        assertTrue(Host.waitFor(() -> "城市ID:CN101280101".equals(Host.text(main, R.id.main_city_id))
                && Host.text(main, R.id.main_warning_text).contains("暴雨黄色预警"), 20000));
        assertEquals("广州", Host.text(main, R.id.main_city_name));
        assertEquals("广州", AppSettings.getInstance(app).getDefaultCityName());
    }

    // The user refuses the permission: toast, then the default city.
    @Test
    public void refusedPermissionGivesToastAndDefaultCity() {
        // The screen starts from the package's launch intent, and its permission request is
        // answered by hand below.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainView main = Host.start(MainView.class, launch);
        // Robolectric records requestPermissions, and the last request supplies the request code
        // the activity must be answered with.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        // The denial goes straight to the callback, as the system dialog would send it, with the
        // same code and the same permission array.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("获取定位权限失败！", ShadowToast.getTextOfLatestToast());
        // A temperature such as -3℃ or 25℃ shows that the fallback city's weather loaded, not just
        // its id.
        assertTrue(Host.waitFor(() -> "城市ID:CN101010100".equals(Host.text(main, R.id.main_city_id))
                && Host.text(main, R.id.main2_tem_text).matches("-?\\d+℃"), 20000));
    }
}
