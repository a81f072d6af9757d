/*
 * Tests the main weather screen filled from server answers. It covers the default city through the
 * geo lookup and every panel, the warning shown and hidden as the default city code changes, an
 * unknown city code, the adapter's error reporting, the switch to the second API key, the setting
 * that hides extra panels, and speech. loaded is the shared readiness check: each panel fills from
 * its own request, so every test waits until all of them have set their views before it reads any.
 * The breeze.pixel.weather.action.update.getcityInfo broadcast makes MainView reload the city from
 * settings.
 */
package breeze.pixel.weather.main_view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import breeze.pixel.weather.App;
import breeze.pixel.weather.AppTest;
import breeze.pixel.weather.R;
import breeze.pixel.weather.adapter.AppWeatherManager;
import breeze.pixel.weather.adapter.IAppWeatherHelper;
import breeze.pixel.weather.adapter.weather.CityAdapter;
import breeze.pixel.weather.adapter.weather.WarnAdapter;
import breeze.pixel.weather.adapter.weather.WeatherNowAdapter;
import breeze.pixel.weather.apps_util.utils.appsettings.AppSettings;
import breeze.pixel.weather.apps_util.views.AirWidgetView;
import breeze.pixel.weather.cityhistory.model.MyDatabaseUtils;
import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainWeatherTest extends AppTest {

    /** Every panel has its answer: weather, air, 24 hours, moon and the life indices. */
    static boolean loaded(Activity main) {
        // One view per request is checked: the update time for current weather, a numeric AQI for
        // air, the moonrise text for the moon, 24 rows for the hours, and an adapter with laid-out
        // children for the life indices.
        RecyclerView indices = main.findViewById(R.id.main_lifestyle_recyclerview);
        return Host.text(main, R.id.main1_now_update_time).startsWith("更新时间：")
                && Host.text(main, R.id.main_air_aqi).matches("\\d+")
                && Host.text(main, R.id.main_moon_info).startsWith("月升")
                && ((LinearLayout) main.findViewById(R.id.main2_hourly_linearlayout)).getChildCount() == 24
                && indices.getAdapter() != null && indices.getChildCount() > 0;
    }

    static String dialogText(String title, int id) {
        // The first dialog that is still showing and whose title matches gives the text of the
        // view with this id; with no such dialog the result is null.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View t = dialog.findViewById(R.id.dialog_title);
            if (dialog.isShowing() && t != null && title.equals(((TextView) t).getText().toString())) {
                return ((TextView) dialog.findViewById(id)).getText().toString();
            }
        }
        return null;
    }

    // The default city through the geo lookup, then every panel from the stand-in; the warning both ways
    // (北京 has a warning, 上海 none); an unknown city code ends in a toast and keeps the screen.
    @Test
    public void defaultCityFillsEveryPanel() throws Exception {
        Activity main = Host.launchMain();
        assertTrue(Host.waitFor(() -> loaded(main), 20000));
        // city
        assertEquals("北京", Host.text(main, R.id.main_city_name));
        assertEquals("北京", Host.text(main, R.id.main_toolbat_city_name));
        assertEquals("城市ID:CN101010100", Host.text(main, R.id.main_city_id));
        assertEquals("上级城市：北京", Host.text(main, R.id.main_up_city_name));
        assertEquals("行政省区：北京市", Host.text(main, R.id.main_xingzheng_city_name));
        assertEquals("国家名称：中国", Host.text(main, R.id.main_country_city_name));
        assertEquals("所在时区：+08:00", Host.text(main, R.id.main_areatime_city_name));
        // getDayOfWeek gives 1 for Monday through 7 for Sunday, so Wednesday, value 3, picks index
        // 2, which is 三.
        assertEquals("星期" + "一二三四五六日".charAt(LocalDate.now().getDayOfWeek().getValue() - 1), Host.text(main, R.id.main_week));
        AppSettings sets = AppSettings.getInstance(app);
        assertEquals("北京", sets.getDefaultCityName());
        assertEquals("101010100", sets.getDefaultCityCode());
        // The city is also saved to the history database under its CN id.
        assertTrue(MyDatabaseUtils.getInstance(app).getIsExiseData("CN101010100"));
        // current weather: the animation ends on the answer's temperature
        assertTrue(Host.text(main, R.id.main2_tem_text).matches("-?\\d+℃"));
        assertTrue(Host.text(main, R.id.main2_wind_direct_n).matches("[东南西北]+风\\d级"));
        assertTrue(Host.text(main, R.id.main2_wet).matches("湿度：\\d+%"));
        assertTrue(Host.text(main, R.id.main2_yaqiang_text).matches("压强：\\d+"));
        assertTrue(Host.text(main, R.id.main2_windspeed_text).matches("风速：\\d+km/h"));
        assertTrue(Host.text(main, R.id.main2_water_ml_text).matches("降水：\\d+\\.\\d"));
        assertTrue(Host.text(main, R.id.main2_cansee_text).matches("能见度：\\d+公里"));
        assertTrue(Host.text(main, R.id.main2_bodytem_text).matches("体感温度：-?\\d+℃"));
        assertTrue(Host.text(main, R.id.main2_clouds_text).matches("云量：\\d+"));
        assertTrue(Host.text(main, R.id.main1_now_update_time).matches("更新时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d0"));
        assertFalse(Host.text(main, R.id.main2_weatherName).isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main2_environment_bg2).getVisibility());
        Bitmap fallback = BitmapFactory.decodeResource(app.getResources(), R.mipmap.m999);
        // The icon must not match the bitmap decoded from R.mipmap.m999, so the answer's icon code
        // found its own picture.
        assertFalse(fallback.sameAs(((BitmapDrawable) ((ImageView) main.findViewById(R.id.main2_weather_icon)).getDrawable()).getBitmap()));
        // air
        assertTrue(Host.text(main, R.id.main_air_category).matches("空气质量  (优|良|轻度污染|中度污染|重度污染|严重污染)"));
        int aqi = Integer.parseInt(Host.text(main, R.id.main_air_aqi));
        AirWidgetView gauge = main.findViewById(R.id.main_air_widget);
        // The gauge holds the same value as the AQI text.
        assertEquals(aqi, gauge.getValue());
        // the screen goes to the background and back twice
        for (int i = 0; i < 2; i++) {
            gauge.surfaceCreated(gauge.getHolder());
            gauge.surfaceDestroyed(gauge.getHolder());
        }
        assertTrue(Host.text(main, R.id.main_air_pm25).matches("PM10:\\d+"));
        assertTrue(Host.text(main, R.id.main_air_co3).matches("PM2.5:\\d+"));
        assertTrue(Host.text(main, R.id.main_air_no2).matches("二氧化氮:\\d+"));
        assertTrue(Host.text(main, R.id.main_air_so2).matches("二氧化硫:\\d+"));
        assertTrue(Host.text(main, R.id.main_air_co).matches("一氧化碳:\\d+\\.\\d"));
        // life indices: six of the stand-in; a tap opens the index's text
        RecyclerView indices = main.findViewById(R.id.main_lifestyle_recyclerview);
        // findViewHolderForAdapterPosition can return row 0 because loaded already required
        // laid-out children.
        assertEquals(6, indices.getAdapter().getItemCount());
        View first = indices.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(((TextView) first.findViewById(R.id.textView)).getText().toString().startsWith("运动指数："));
        assertFalse(fallback.sameAs(((BitmapDrawable) ((ImageView) first.findViewById(R.id.imageView)).getDrawable()).getBitmap()));
        // The click goes to the row's inner layout; the dialog's title is the index name without
        // the colon and value.
        first.findViewById(R.id.view_lifestyle_linearlayout).performClick();
        Host.idle();
        assertFalse(dialogText("运动指数", R.id.dialog_content).isEmpty());
        // warning shown
        assertEquals(View.VISIBLE, main.findViewById(R.id.main2_warning).getVisibility());
        assertEquals("北京市气象台发布寒潮蓝色预警", Host.text(main, R.id.main_warning_text));
        // A tap on the warning opens a dialog titled with the warning title, and its content holds
        // the full warning text.
        main.findViewById(R.id.main2_warning).performClick();
        Host.idle();
        assertTrue(dialogText("北京市气象台发布寒潮蓝色预警", R.id.dialog_content).contains("寒潮蓝色预警信号"));
        // 24 hours
        LinearLayout hours = main.findViewById(R.id.main2_hourly_linearlayout);
        assertTrue(((TextView) hours.getChildAt(0).findViewById(R.id.hourly_tem)).getText().toString().matches("-?\\d+℃"));
        assertTrue(((TextView) hours.getChildAt(0).findViewById(R.id.hourly_time)).getText().toString().matches("\\d\\d-\\d\\d\n\\d\\d:00"));
        // moon
        assertTrue(Host.text(main, R.id.main_moon_text).matches("新月|蛾眉月|上弦月|盈凸月|满月|亏凸月|下弦月|残月"));
        assertTrue(Host.text(main, R.id.main_moon_info).matches("月升:\\d\\d:\\d\\d\n月落:\\d\\d:\\d\\d\n照明:\\d+%"));

        // warning hidden: another city (no warning) loads when the settings ask for the city again
        sets.setDefaultCityCode("CN101020100");
        // The broadcast reloads the screen with the new code; 上海's answer has no warning, so the
        // warning panel becomes GONE.
        app.sendBroadcast(new Intent("breeze.pixel.weather.action.update.getcityInfo"));
        assertTrue(Host.waitFor(() -> "上海".equals(Host.text(main, R.id.main_city_name))
                && main.findViewById(R.id.main2_warning).getVisibility() == View.GONE, 20000));

        // unknown city: the lookup's code is shown, the screen keeps 上海
        sets.setDefaultCityCode("CN101999999");
        // The unknown code makes the city lookup fail with 404; the toast shows that code, and the
        // screen keeps the last city's id.
        app.sendBroadcast(new Intent("breeze.pixel.weather.action.update.getcityInfo"));
        assertTrue(Host.waitFor(() -> "获取城市信息失败：404".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals("城市ID:CN101020100", Host.text(main, R.id.main_city_id));
    }

    // The weather adapter turns the API's error codes and a failed request into failures.
    @Test
    public void adapterReportsErrorCodesAsFailures() {
        IAppWeatherHelper helper = AppWeatherManager.getHelper();
        // The helper is called directly with callbacks that record what happened; the requests are
        // asynchronous, so the list is polled.
        List<String> failed = new ArrayList<>();
        helper.getWeatherNow("CN101999999", new IAppWeatherHelper.NowWeatherResponse() {
            public void success(WeatherNowAdapter data) {
                failed.add("now shown");
            }

            public void fail(String message) {
                failed.add("now");
            }
        });
        helper.getWeatherWarn("CN101999999", new IAppWeatherHelper.WeatherWarnResponse() {
            public void success(WarnAdapter data) {
                failed.add("warning shown");
            }

            public void fail(String message) {
                failed.add("warning");
            }
        });
        helper.getCityInfo("无此城", new IAppWeatherHelper.CityQueryResponse() {
            public void success(CityAdapter data) {
                failed.add("city shown");
            }

            public void fail(String message) {
                // The city query's failure message is recorded as it stands and checked exactly;
                // the other two callbacks record fixed labels.
                failed.add(message);
            }
        });
        assertTrue(Host.waitFor(() -> failed.size() == 3, 20000));
        // containsAll is used because the three answers can arrive in any order.
        assertTrue(failed.toString(), failed.containsAll(java.util.Arrays.asList("now", "warning", "查询的地区不存在")));
        // no answer at all (the service is down): the current weather fails too
        System.setProperty("stub.qweather.down", "true");
        // With the service down there is no answer at all, yet the helper still calls fail instead
        // of never calling back.
        helper.getWeatherNow("CN101010100", new IAppWeatherHelper.NowWeatherResponse() {
            public void success(WeatherNowAdapter data) {
                failed.add("now shown");
            }

            public void fail(String message) {
                failed.add("now down");
            }
        });
        assertTrue(Host.waitFor(() -> failed.contains("now down"), 20000));
    }

    // The quota of the first key is used up (402): the other key is chosen and the screen
    // reloads with it. "Hide extra data" hides the extra panels once their data is in.
    @Test
    public void usedUpKeySwitchesAndReloads_extraPanelsHidden() throws Exception {
        // Requests with the first key get 402, so the app switches to key index 1 and HeConfig's
        // public id becomes HE-STUB-2.
        System.setProperty("stub.qweather.exhausted", "HE-STUB-1");
        // The value is written into preferences with commit, so it is in place before launch.
        AppSettings.getInstance(app).preference.edit().putBoolean("settings_hide_extra_data", true).commit();
        Activity main = Host.launchMain();
        // The temperature check also waits for the reload that uses the new key.
        assertTrue(Host.waitFor(() -> loaded(main) && Host.text(main, R.id.main2_tem_text).matches("-?\\d+℃"), 20000));
        assertEquals(1, App.getAppSettings().getDefaultKey());
        assertEquals("HE-STUB-2", com.qweather.sdk.view.HeConfig.getPublicId());
        // The extra panels are hidden only after their data is in, so loaded still holds while
        // they are GONE.
        assertEquals(View.GONE, main.findViewById(R.id.main2_environment_bg2).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main2_air_bg).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_moon_bg).getVisibility());
    }

    // With speech on, the weather is spoken once after opening (plain text before it), not
    // again on a reload; a donor's text has its {{…}} placeholders filled.
    @Test
    public void weatherSpokenOnceAfterOpening() throws Exception {
        AppSettings sets = AppSettings.getInstance(app);
        sets.setIsUsingSpeak(true);
        // For a user who hasn't donated, the speech text is spoken as plain text in front of the
        // weather.
        sets.setSpeakContent("早上好");
        Activity main = Host.launchMain();
        assertTrue(Host.waitFor(() -> loaded(main), 20000));
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        List<String> spoken = tts.getSpokenTextList();
        // There is exactly one utterance once all panels are in, because the parts are gathered
        // and spoken together.
        assertEquals(spoken.toString(), 1, spoken.size());
        // the panels' parts follow in the order their answers arrive
        assertTrue(spoken.get(0), spoken.get(0).startsWith("早上好。北京"));
        ((TextView) main.findViewById(R.id.main_moon_info)).setText("");
        app.sendBroadcast(new Intent("breeze.pixel.weather.action.update.getcityInfo"));
        assertTrue(Host.waitFor(() -> loaded(main), 20000));
        // A reload of an open screen doesn't speak again.
        assertEquals(1, tts.getSpokenTextList().size());

        sets.setDonated(true);
        // After a donation, {{city}} is replaced by the city name and only that text is spoken,
        // with no weather after it.
        sets.setSpeakContent("{{city}}今天好");
        Activity again = Host.launchMain();
        assertTrue(Host.waitFor(() -> loaded(again), 20000));
        assertEquals("北京今天好", tts.getLastSpokenText());
        // The new launch speaks through the same TextToSpeech object, so its list now holds two
        // entries.
        assertEquals(2, tts.getSpokenTextList().size());
    }
}
