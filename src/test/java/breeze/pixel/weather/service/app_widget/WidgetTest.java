/*
 * Tests the home-screen widgets, their update services and two configuration screens against
 * Robolectric's AppWidgetManager shadow. Before each test, device patches the manager so updates
 * sent to a provider are redrawn on each placed widget of it, and widgets keeps the shadow used to
 * place widgets and read their views. Weather values vary and arrive asynchronously, so tests wait
 * on text patterns rather than fixed values; activities that return results have them passed back
 * by hand. Settings, picture files and the stub.qweather.down property carry state from one step
 * to the next within a test.
 */
package breeze.pixel.weather.service.app_widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.android.material.slider.Slider;
import com.yalantis.ucrop.UCropActivity;
import com.yanzhenjie.album.AlbumActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import breeze.pixel.weather.AppTest;
import breeze.pixel.weather.R;
import breeze.pixel.weather.adapter.weather.DailyWeatherAdapter;
import breeze.pixel.weather.apps_util.utils.AppToolUtil;
import breeze.pixel.weather.apps_util.utils.appsettings.AppSettings;
import breeze.pixel.weather.service.app_widget.configures.Widget1ConfigActivity;
import breeze.pixel.weather.service.app_widget.configures.Widget2ConfigActivity;
import breeze.pixel.weather.service.app_widget.widgets.MAppWidget_1;
import breeze.pixel.weather.service.app_widget.widgets.MAppWidget_2;
import breeze.pixel.weather.service.app_widget.widgets.MAppWidget_3;
import breeze.pixel.weather.service.app_widget.widgets.MAppWidget_4;
import breeze.pixel.weather.service.app_widget.widgets.MAppWidget_5;
import breeze.pixel.weather.service.app_widget.widgets.MAppWidget_6;
import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WidgetTest extends AppTest {
    private ShadowAppWidgetManager widgets;

    @Before
    public void host() throws Exception {
        // Set before each test so every widget is placed and read through a manager already
        // patched by device.
        widgets = shadowOf(device(app));
    }

    /** As the device does, an update by provider reaches its placed widgets (Robolectric drops it). */
    private static AppWidgetManager device(Context context) throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // The internal service interface is not public API, so it is loaded by name to build a
        // proxy for it.
        Class<?> service = Class.forName("com.android.internal.appwidget.IAppWidgetService");
        Object proxy = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (p, m, args) -> {
            if (m.getName().equals("updateAppWidgetProvider")) {
                // args[0] is the provider's ComponentName and args[1] the RemoteViews; the views
                // are pushed to every widget id currently placed for that provider.
                manager.updateAppWidget(manager.getAppWidgetIds((ComponentName) args[0]), (RemoteViews) args[1]);
            }
            // Every other service call does nothing: boolean methods get false and the rest get
            // null.
            return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
        // mService is a private field, so setAccessible is needed before the proxy can replace it.
        Field field = AppWidgetManager.class.getDeclaredField("mService");
        field.setAccessible(true);
        field.set(manager, proxy);
        return manager;
    }

    private String text(int widget, int id) {
        // Reads the text of a view inside the rendered widget; the cast fails if the id is not a
        // TextView.
        return ((TextView) widgets.getViewFor(widget).findViewById(id)).getText().toString();
    }

    /** The providers start their refresh; widgets 1-3 from now, 5 from 3 days, 6 from 7 days. */
    @Test
    public void providersDrawDefaultCityWeather() {
        int w1 = widgets.createWidget(MAppWidget_1.class, R.layout.widget_launcher_1);
        int w2 = widgets.createWidget(MAppWidget_2.class, R.layout.widget_launcher_2);
        int w5 = widgets.createWidget(MAppWidget_5.class, R.layout.widget_launcher_5);
        int w6 = widgets.createWidget(MAppWidget_6.class, R.layout.widget_launcher_6);
        // Placing the widgets is expected to start AppWidgetUpdateService; Robolectric only
        // records the start, so the test creates the service from that intent itself.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AppWidgetUpdateService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(AppWidgetUpdateService.class, service).create();
        // Waits until widget 1 shows a number, widget 5 a min/max pair such as "3℃/9℃", widget 6's
        // sixth slot a range such as "3~9℃", and widget 6's info begins with the default city and
        // a space.
        assertTrue(Host.waitFor(() -> text(w1, R.id.weather_tem).matches("-?\\d+")
                && text(w5, R.id.widget5_atemp).matches("-?\\d+℃/-?\\d+℃")
                && text(w6, R.id.widget6_temperature_6).matches("-?\\d+~-?\\d+℃")
                && text(w6, R.id.widget6_info).startsWith("北京 "), 20000));
        assertEquals("北京", text(w1, R.id.widget_location));
        assertTrue(text(w2, R.id.widget2_tem).matches("-?\\d+℃"));
        assertTrue(text(w5, R.id.wdiget5_weather_info).matches(".+ -?\\d+℃/-?\\d+℃"));
    }

    /** Short daily list: widget 5 keeps its defaults, widget 6 fills the leading slots only; null adapter. */
    @Test
    public void shortDailyListAndNullAdapter() {
        int w5 = widgets.createWidget(MAppWidget_5.class, R.layout.widget_launcher_5);
        int w6 = widgets.createWidget(MAppWidget_6.class, R.layout.widget_launcher_6);
        // Gson accepts the single quotes and unquoted keys here and builds an adapter holding only
        // two days.
        DailyWeatherAdapter two = new com.google.gson.Gson().fromJson(
                "{daily:[{fxDate:'2026-12-17',tempMin:'1',tempMax:'9',iconDay:'100',textDay:'晴'},"
                        + "{fxDate:'2026-12-18',tempMin:'2',tempMax:'8',iconDay:'101',textDay:'多云'}]}", DailyWeatherAdapter.class);
        // With two days, widget 5 keeps "--", while widget 6 fills slots 1 and 2 as
        // tempMin~tempMax, so 1 and 9 give "1~9℃", and slot 3 keeps "--"; the null adapter call
        // must not throw.
        WeatherUtils.update3DWeather(two);
        WeatherUtils.update7DWeather(two);
        WeatherUtils.update3DWeather(null);
        assertEquals("--", text(w5, R.id.widget5_temp));
        assertEquals("1~9℃", text(w6, R.id.widget6_temperature_1));
        assertEquals("2~8℃", text(w6, R.id.widget6_temperature_2));
        assertEquals("--", text(w6, R.id.widget6_temperature_3));
        // a null adapter fetches the current weather first
        int w1 = widgets.createWidget(MAppWidget_3.class, R.layout.widget_launcher_3);
        shadowOf(app).clearStartedServices();
        WeatherUtils.updateView(null);
        assertTrue(Host.waitFor(() -> text(w1, R.id.wid3_weather_text).matches("-?\\d+℃"), 20000));
    }

    /** Older path: the alarm action fetches through MAppWidgetService_1 and draws the placed widgets 1-4; a saved picture is the background, tap opens UpdateWidgetView, which closes after the fetch, failed or not. */
    @Test
    public void alarmRedrawsThroughOlderService() throws Exception {
        int w1 = widgets.createWidget(MAppWidget_1.class, R.layout.widget_launcher_1);
        int w3 = widgets.createWidget(MAppWidget_3.class, R.layout.widget_launcher_3);
        // widget 1's own refresh draws 1-3 first, without alpha and with the short date
        assertTrue(Host.waitFor(() -> text(w3, R.id.wid3_time).contains("月"), 20000));
        // Alpha is set only after the first draw, so an image alpha of 100 later shows that the
        // alarm path did the redraw.
        AppSettings.getInstance(app).setAppWidgetAlpha(100);
        int w2 = widgets.createWidget(MAppWidget_2.class, R.layout.widget_launcher_2);
        int w4 = widgets.createWidget(MAppWidget_4.class, R.layout.widget_launcher_4);
        // A 60 by 30 PNG saved at widget 2's background path; the redraw must show it, checked by
        // its width of 60.
        Bitmap picture = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(AppToolUtil.getAppWidgetBackgroundPic_2(app))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The alarm action broadcast starts the older fetch through MAppWidgetService_1.
        app.sendBroadcast(new Intent("breeze.pixel.weather.action.update_NowWeather"));
        // Each condition tells the alarm redraw apart from the first one: a comma in widget 2's
        // date, a trailing number on widget 4, widget 3's time now starting with the full
        // yyyy-MM-dd date, and widget 1's alpha at 100.
        assertTrue(Host.waitFor(() -> text(w2, R.id.widget2_data).contains(",")
                && text(w4, R.id.wid4_data).matches(".+ -?\\d+")
                && text(w3, R.id.wid3_time).startsWith(AppToolUtil.getSimpleDate("yyyy-MM-dd"))
                && ((ImageView) widgets.getViewFor(w1).findViewById(R.id.wid_get_1_layout)).getImageAlpha() == 100, 20000));
        ImageView background = widgets.getViewFor(w2).findViewById(R.id.wid_get_2_layout);
        assertEquals(60, ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth());
        new File(AppToolUtil.getAppWidgetBackgroundPic_2(app)).delete();

        // Tapping widget 2's background must start UpdateWidgetView, which finishes by itself once
        // its fetch ends.
        background.performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdateWidgetView.class.getName(), tap.getComponent().getClassName());
        UpdateWidgetView view = Host.start(UpdateWidgetView.class, tap);
        assertTrue(Host.waitFor(view::isFinishing, 20000));
        // a failed fetch closes the screen too
        System.setProperty("stub.qweather.down", "true");
        // The same tap intent is reused with the service down; the screen must still finish.
        UpdateWidgetView failed = Host.start(UpdateWidgetView.class, tap);
        assertTrue(Host.waitFor(failed::isFinishing, 20000));
    }


    /**
     * Builds the configure intent a launcher sends: explicit class in this package and the widget
     * id as extra.
     */
    private static Intent configure(Class<?> screen, int widget) {
        return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClassName("breeze.pixel.weather", screen.getName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
    }

    /**
     * Assumes the image is a BitmapDrawable; any other drawable throws ClassCastException.
     */
    private static Bitmap bitmapOf(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Colour, album + crop (request 100), alpha, brightness, save -> widget by id, RESULT_OK with the id. */
    @Test
    public void widget1ConfigurationIsAppliedToPlacedWidget() throws Exception {
        int id = widgets.createWidget(MAppWidget_1.class, R.layout.widget_launcher_1);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A 100 by 100 grey PNG in Pictures is the picture the album lists first.
        Bitmap source = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(0xFF404040);
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "bg.png"))) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Widget1ConfigActivity config = Host.start(Widget1ConfigActivity.class, configure(Widget1ConfigActivity.class, id));

        View picker = config.findViewById(R.id.colorPickerView);
        long now = SystemClock.uptimeMillis();
        // A touch-down at this spot of the colour picker is expected to select opaque red, which
        // the preview's location text takes at once.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, picker.getWidth() / 26f, picker.getHeight() / 2f, 0));
        int colour = ((TextView) config.findViewById(R.id.widget_location)).getCurrentTextColor();
        assertEquals(0xFFFF0000, colour);

        // button2 opens the album; its list is the second child of the album's root layout, and
        // item 0 is the saved picture.
        config.findViewById(R.id.button2).performClick();
        AlbumActivity album = Host.start(AlbumActivity.class, shadowOf(app).getNextStartedActivity());
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        list.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult crop = shadowOf(config).getNextStartedActivityForResult();
        // Picking the picture starts the crop with request code 100.
        assertEquals(100, crop.requestCode);
        UCropActivity cropper = Host.start(UCropActivity.class, crop.intent);
        shadowOf(config).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        ImageView preview = config.findViewById(R.id.wid_get_1_layout);
        // The 100 by 100 source comes back from the crop as 100 by 50, so the crop keeps a 2:1
        // shape.
        assertEquals(100, bitmapOf(preview).getWidth());
        assertEquals(50, bitmapOf(preview).getHeight());

        ((Slider) config.findViewById(R.id.slider)).setValue(100);
        assertEquals(100, preview.getImageAlpha());
        assertEquals("100/255", ((TextView) config.findViewById(R.id.textView9)).getText().toString());
        Bitmap before = bitmapOf(preview);
        ((Slider) config.findViewById(R.id.slider2)).setValue(50);
        // Changing brightness must replace the preview bitmap with a new object; assertNotSame
        // compares identity, not pixels.
        assertNotSame(before, bitmapOf(preview));

        // Saving returns RESULT_OK with the widget id, removes the temporary crop file, writes
        // widget 1's background file and applies colour, alpha and the 100-wide picture to the
        // placed widget.
        config.findViewById(R.id.imageView11).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertFalse(new File(AppToolUtil.getTempPicFile(app)).exists());
        assertTrue(new File(AppToolUtil.getAppWidgetBackgroundPic_1(app)).length() > 0);
        View widget = widgets.getViewFor(id);
        assertEquals(colour, ((TextView) widget.findViewById(R.id.widget_location)).getCurrentTextColor());
        assertEquals(100, ((ImageView) widget.findViewById(R.id.wid_get_1_layout)).getImageAlpha());
        assertEquals(100, bitmapOf(widget.findViewById(R.id.wid_get_1_layout)).getWidth());
    }

    /** A lone widget 2 draws itself on its update; saved without a picture or colour: the plain card background, the preview's black text, RESULT_OK with the id. */
    @Test
    public void widget2WithoutPictureKeepsCard() throws Exception {
        int id = widgets.createWidget(MAppWidget_2.class, R.layout.widget_launcher_2);
        // A lone widget 2 must draw its own weather on placement, before any configuration.
        assertTrue(Host.waitFor(() -> text(id, R.id.widget2_tem).matches("-?\\d+℃"), 20000));
        Widget2ConfigActivity config = Host.start(Widget2ConfigActivity.class, configure(Widget2ConfigActivity.class, id));
        // Saving at once, with no picture or colour chosen, keeps the card drawable as background
        // and black text.
        config.findViewById(R.id.imageView11).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        ImageView background = widgets.getViewFor(id).findViewById(R.id.wid_get_2_layout);
        assertEquals(R.drawable.cardview_tendp_white, shadowOf(background.getDrawable()).getCreatedFromResId());
        assertEquals(Color.BLACK, ((TextView) widgets.getViewFor(id).findViewById(R.id.widget2_tem)).getCurrentTextColor());
    }
}
