/*
 * Checks a cold launch: the main screen must show Beijing, city id CN101010100, a whole-number
 * Celsius temperature and an update time.
 */
package breeze.pixel.weather;

import android.app.Activity;

import org.junit.Test;

import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {
    @Test
    public void launcherShowsDefaultCityWeatherFromServer() throws Exception {
        Activity main = Host.launchMain();
        // The pattern accepts a minus sign, e.g. "-3℃". The test polls for up to 20000 ms because
        // the weather arrives asynchronously from the server.
        assertTrue(Host.waitFor(() -> Host.text(main, R.id.main2_tem_text).matches("-?\\d+℃")
                && Host.text(main, R.id.main1_now_update_time).startsWith("更新时间"), 20000));
        assertEquals("北京", Host.text(main, R.id.main_city_name));
        assertEquals("城市ID:CN101010100", Host.text(main, R.id.main_city_id));
    }
}
