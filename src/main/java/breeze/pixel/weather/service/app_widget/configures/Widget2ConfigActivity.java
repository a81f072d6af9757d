/*
 * Configures the second widget layout in the same way as the first. Picture, brightness, alpha and
 * text color are kept in fields as the base screen reports changes, and each change is shown on
 * the inflated preview. On save, these values are written to RemoteViews for the four text views
 * and the background, and the cropped temp picture is moved to this widget's background path.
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

public class Widget2ConfigActivity extends BaseWidgetConfigActivity {
    /**
     * Set only after a successful crop; onSave moves the temp picture only when it is non-null.
     */
    private File file;
    /**
     * Brightness from the slider, -100..100, used each time the background is rebuilt.
     */
    private int brightness = 0;
    /**
     * Background alpha, 0..255, starting opaque to match the slider.
     */
    private int transparency = 255;
    /**
     * Starts as black, the picker's initial color and the preview's text color, until the picker
     * reports a color; that value is what onSave writes to the widget text.
     */
    private int textColor = Color.BLACK;
    /**
     * Preview view created by returnChildView during super.onCreate.
     */
    private View baseView;
    private ImageView imgBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This lookup must follow super.onCreate, because baseView is only assigned inside it.
        imgBg = baseView.findViewById(R.id.wid_get_2_layout);
    }

    @Override
    public void initData() {

    }

    @Override
    public void init() {

    }

    @Override
    protected View returnChildView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        baseView = inflater.inflate(R.layout.widget_launcher_2, null);
        return baseView;

    }

    @Override
    protected void onPictureSelected(File file) {
        this.file = file;
        // Redraws the preview with the current brightness and a 50f corner radius, the same values
        // onSave uses.
        imgBg.setImageBitmap(AppToolUtil.roundedBitmap(brightness, BitmapFactory.decodeFile(file.getAbsolutePath()), 50f));

    }

    @Override
    protected void onTransparentChanged(int t) {
        this.transparency = t;
        imgBg.setImageAlpha(transparency);
    }

    @Override
    protected void onBrightnessChanged(int b) {
        this.brightness = b;
        // Each call decodes the file again, so brightness is applied to the original picture
        // instead of stacking on the previous result.
        imgBg.setImageBitmap(AppToolUtil.roundedBitmap(brightness, BitmapFactory.decodeFile(file.getAbsolutePath()), 50f));
    }

    @Override
    protected void onTextColorChanged(int textColor) {
        this.textColor = textColor;
        setTextColor(this.textColor);

    }

    /**
     * Colors the same four views that onSave colors, so the preview matches the saved widget.
     */
    private void setTextColor(int color) {
        ((TextView) (baseView.findViewById(R.id.widget2_tem))).setTextColor(color);
        ((TextView) (baseView.findViewById(R.id.widget2_data))).setTextColor(color);
        ((TextView) (baseView.findViewById(R.id.widget2_date))).setTextColor(color);
        ((TextView) (baseView.findViewById(R.id.widget2_cityname))).setTextColor(color);
    }

    @Override
    protected void onSave() {
        try {
            int mAppWidgetId = getWidgetID();
            //把缓存文件转存为正式文件
            if (file != null) {
                // Moving the temp crop to the widget's own path keeps later crops, which reuse the
                // temp path, from overwriting it.
                new File(AppToolUtil.getTempPicFile(Widget2ConfigActivity.this))
                        .renameTo(new File(AppToolUtil.getAppWidgetBackgroundPic_2(Widget2ConfigActivity.this)));
            }

            AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(this);
            RemoteViews mView = new RemoteViews(getPackageName(), R.layout.widget_launcher_2);


            // An existing, non-empty background file is used; otherwise the widget falls back to
            // the white card drawable.
            if (new File(AppToolUtil.getAppWidgetBackgroundPic_2(Widget2ConfigActivity.this)).exists() &&
                    new File(AppToolUtil.getAppWidgetBackgroundPic_2(Widget2ConfigActivity.this)).length() > 0) {
                mView.setImageViewBitmap(R.id.wid_get_2_layout, AppToolUtil.roundedBitmap(brightness, BitmapFactory.decodeFile(AppToolUtil.getAppWidgetBackgroundPic_2(Widget2ConfigActivity.this)), 50f));
            } else {
                mView.setImageViewResource(R.id.wid_get_2_layout, R.drawable.cardview_tendp_white);
            }

            // RemoteViews calls the ImageView's setImageAlpha method by name to apply the chosen
            // alpha.
            mView.setInt(R.id.wid_get_2_layout, "setImageAlpha", transparency);

            //颜色先设置
            mView.setTextColor(R.id.widget2_tem, textColor);
            mView.setTextColor(R.id.widget2_data, textColor);
            mView.setTextColor(R.id.widget2_date, textColor);
            mView.setTextColor(R.id.widget2_cityname, textColor);

            mAppWidgetManager.updateAppWidget(mAppWidgetId, mView);

            // Returning the widget id with RESULT_OK confirms the configuration to the host; an
            // exception instead prints its trace and leaves the screen open.
            setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getWidgetMode() {
        return WIDGET_MODE_2;
    }
}
