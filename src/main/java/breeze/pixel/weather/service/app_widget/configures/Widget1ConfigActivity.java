/*
 * Configures the first widget layout. Picture, brightness, alpha and text color are kept in fields
 * as the base screen reports changes, and each change is mirrored on the inflated preview. On
 * save, the same values are replayed onto RemoteViews for the widget id, after the cropped temp
 * picture is moved to this widget's own background path.
 */
package breeze.pixel.weather.service.app_widget.configures;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import breeze.pixel.weather.R;
import breeze.pixel.weather.apps_util.utils.AppToolUtil;

import java.io.File;

/**
 * 小部件1配置界面
 */
public class Widget1ConfigActivity extends BaseWidgetConfigActivity {

    /**
     * Non-null only after a crop succeeded; onSave uses it to decide whether the temp picture
     * should replace the saved background.
     */
    private File file;
    /**
     * Brightness from the slider, in -100..100, applied whenever the background bitmap is rebuilt.
     */
    private int brightness = 0;
    /**
     * Background alpha, 0..255; 255 (fully opaque) matches the slider's start value.
     */
    private int transparency = 255;
    private ImageView bgImg;
    private int set_color = Color.BLACK;
    /**
     * Preview inflated in returnChildView, which runs during super.onCreate.
     */
    private View baseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come after super.onCreate, because baseView is assigned there; calling it earlier
        // would find no view.
        init();
    }

    @Override
    public void initData() {

    }

    @Override
    public void init() {
        bgImg = baseView.findViewById(R.id.wid_get_1_layout);
    }

    @Override
    protected void onSave() {
        try {
            int mAppWidgetId = getWidgetID();
            //把缓存文件转存为正式文件
            if (file != null) {
                // The rename moves the crop from the temp path to the widget's background path, so
                // the next configuration's crop cannot overwrite it.
                new File(AppToolUtil.getTempPicFile(Widget1ConfigActivity.this))
                        .renameTo(new File(AppToolUtil.getAppWidgetBackgroundPic_1(Widget1ConfigActivity.this)));
            }

            AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(Widget1ConfigActivity.this);
            RemoteViews mView = new RemoteViews(getPackageName(), R.layout.widget_launcher_1);


            // Uses the saved file only if it exists and is non-empty; otherwise the plain white
            // card drawable is shown.
            if (new File(AppToolUtil.getAppWidgetBackgroundPic_1(Widget1ConfigActivity.this)).exists() &&
                    new File(AppToolUtil.getAppWidgetBackgroundPic_1(Widget1ConfigActivity.this)).length() > 0) {
                mView.setImageViewBitmap(R.id.wid_get_1_layout, AppToolUtil.roundedBitmap(brightness, BitmapFactory.decodeFile(AppToolUtil.getAppWidgetBackgroundPic_1(Widget1ConfigActivity.this)), 50f));
            } else {
                mView.setImageViewResource(R.id.wid_get_1_layout, R.drawable.cardview_tendp_white);
            }

            // Alpha is set through the ImageView's setImageAlpha method, as RemoteViews only
            // offers reflective setters.
            mView.setInt(R.id.wid_get_1_layout, "setImageAlpha", transparency);

            //颜色先设置
            mView.setTextColor(R.id.widget_clock, set_color);
            mView.setTextColor(R.id.weather_tem, set_color);
            mView.setTextColor(R.id.widget_weather_text, set_color);
            mView.setTextColor(R.id.widget_location, set_color);
            mView.setTextColor(R.id.widget_windspeed, set_color);

            // The date text is filled in now with month and day, so the widget shows it before any
            // other update.
            mView.setTextViewText(R.id.widget_date, AppToolUtil.getSimpleDate("MM月dd日"));
            mView.setTextColor(R.id.widget_date, set_color);

            mView.setTextColor(R.id.widget_week, set_color);

            mAppWidgetManager.updateAppWidget(mAppWidgetId, mView);

            // Returning RESULT_OK with the widget id tells the host that configuration finished;
            // any exception above skips this and keeps the activity open.
            setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves ids through find on the activity rather than on baseView; the preview is reachable
     * because it was added to the frame layout.
     */
    private void setTextViewColor(int color) {
        ((TextView) (find(R.id.widget_clock))).setTextColor(color);
        ((TextView) (find(R.id.weather_tem))).setTextColor(color);
        ((TextView) (find(R.id.widget_weather_text))).setTextColor(color);
        ((TextView) (find(R.id.widget_location))).setTextColor(color);
        ((TextView) (find(R.id.widget_windspeed))).setTextColor(color);
        ((TextView) (find(R.id.widget_date))).setTextColor(color);
        ((TextView) (find(R.id.widget_week))).setTextColor(color);
    }


    @Override
    protected void onPictureSelected(File file) {
        this.file = file;
        // The preview is redrawn with the current brightness and a 50f corner radius, matching
        // what onSave renders.
        bgImg.setImageBitmap(AppToolUtil.roundedBitmap(brightness, BitmapFactory.decodeFile(file.getAbsolutePath()), 50f));
    }

    @Override
    protected void onTransparentChanged(int t) {
        this.transparency = t;
        bgImg.setImageAlpha(t);
    }

    @Override
    protected void onBrightnessChanged(int b) {
        this.brightness = b;
        // Decoding again from the file each time applies the new brightness to the original image,
        // so successive slider moves do not compound.
        bgImg.setImageBitmap(AppToolUtil.roundedBitmap(brightness, BitmapFactory.decodeFile(file.getAbsolutePath()), 50f));

    }

    @Override
    protected void onTextColorChanged(int textColor) {
        set_color = textColor;
        setTextViewColor(set_color);
    }

    @Override
    protected View returnChildView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        baseView = inflater.inflate(R.layout.widget_launcher_1, null);
        return baseView;
    }

    @Override
    protected int getWidgetMode() {
        return WIDGET_MODE_1;
    }
}
