package breeze.pixel.weather.service.app_widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.slider.Slider;
import com.yalantis.ucrop.UCropActivity;
import com.yanzhenjie.album.AlbumActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.FileOutputStream;

import breeze.pixel.weather.AppTest;
import breeze.pixel.weather.R;
import breeze.pixel.weather.apps_util.utils.AppToolUtil;
import breeze.pixel.weather.service.app_widget.configures.Widget1ConfigActivity;
import breeze.pixel.weather.service.app_widget.configures.Widget2ConfigActivity;
import breeze.pixel.weather.service.app_widget.widgets.MAppWidget_1;
import breeze.pixel.weather.service.app_widget.widgets.MAppWidget_2;
import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WidgetConfigTest extends AppTest {

    private static Intent configure(Class<?> screen, int widget) {
        return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClassName("breeze.pixel.weather", screen.getName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
    }

    private static Bitmap bitmapOf(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** J38: colour, album + crop (request 100), alpha, brightness, save -> widget by id, RESULT_OK with the id. */
    @Test
    public void widget1ConfigurationIsAppliedToPlacedWidget() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(WidgetTest.device(app));
        int id = widgets.createWidget(MAppWidget_1.class, R.layout.widget_launcher_1);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        Bitmap source = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(0xFF404040);
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "bg.png"))) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Widget1ConfigActivity config = Host.start(Widget1ConfigActivity.class, configure(Widget1ConfigActivity.class, id));

        View picker = config.findViewById(R.id.colorPickerView);
        long now = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, picker.getWidth() / 26f, picker.getHeight() / 2f, 0));
        int colour = ((TextView) config.findViewById(R.id.widget_location)).getCurrentTextColor();
        assertEquals(0xFFFF0000, colour);

        config.findViewById(R.id.button2).performClick();
        AlbumActivity album = Host.start(AlbumActivity.class, shadowOf(app).getNextStartedActivity());
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        list.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult crop = shadowOf(config).getNextStartedActivityForResult();
        assertEquals(100, crop.requestCode);
        UCropActivity cropper = Host.start(UCropActivity.class, crop.intent);
        shadowOf(config).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        ImageView preview = config.findViewById(R.id.wid_get_1_layout);
        assertEquals(100, bitmapOf(preview).getWidth());
        assertEquals(50, bitmapOf(preview).getHeight());

        ((Slider) config.findViewById(R.id.slider)).setValue(100);
        assertEquals(100, preview.getImageAlpha());
        assertEquals("100/255", ((TextView) config.findViewById(R.id.textView9)).getText().toString());
        Bitmap before = bitmapOf(preview);
        ((Slider) config.findViewById(R.id.slider2)).setValue(50);
        assertNotSame(before, bitmapOf(preview));

        config.findViewById(R.id.imageView11).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(config.isFinishing());
        assertFalse(new File(AppToolUtil.getTempPicFile(app)).exists());
        assertTrue(new File(AppToolUtil.getAppWidgetBackgroundPic_1(app)).length() > 0);
        View widget = widgets.getViewFor(id);
        assertEquals(colour, ((TextView) widget.findViewById(R.id.widget_location)).getCurrentTextColor());
        assertEquals(100, ((ImageView) widget.findViewById(R.id.wid_get_1_layout)).getImageAlpha());
        assertEquals(100, bitmapOf(widget.findViewById(R.id.wid_get_1_layout)).getWidth());
    }

    /** Widget 2 saved without a picture: the plain card background, RESULT_OK with the id. */
    @Test
    public void widget2WithoutPictureKeepsCard() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(WidgetTest.device(app));
        int id = widgets.createWidget(MAppWidget_2.class, R.layout.widget_launcher_2);
        Widget2ConfigActivity config = Host.start(Widget2ConfigActivity.class, configure(Widget2ConfigActivity.class, id));
        config.findViewById(R.id.imageView11).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        ImageView background = widgets.getViewFor(id).findViewById(R.id.wid_get_2_layout);
        assertEquals(R.drawable.cardview_tendp_white, shadowOf(background.getDrawable()).getCreatedFromResId());
    }
}
