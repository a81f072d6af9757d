/*
 * Fills a detached share layout with weather text from the intent extras, the current date and
 * time, an icon and a background picture. It then sizes the layout to the screen width, draws it
 * onto a white bitmap and passes that bitmap back through ShareWeatherView.setPicView. All of this
 * runs on BaseView's shared executor, so the view gets its picture some time after layout returns.
 */
package breeze.pixel.weather.share.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import breeze.pixel.weather.BaseView;
import breeze.pixel.weather.R;
import breeze.pixel.weather.apps_util.utils.AppToolUtil;
import breeze.pixel.weather.apps_util.utils.appsettings.AppSettings;
import breeze.pixel.weather.apps_util.utils.appsettings.SettingsStaticData;
import breeze.pixel.weather.apps_util.views.mtextview.MTextView;
import breeze.pixel.weather.share.view.ShareWeatherView;

import java.io.File;

public class ShareWeatherPresenter implements IShareWeatherPresenter {

    private final ShareWeatherView view;

    public ShareWeatherPresenter(ShareWeatherView view) {
        this.view = view;
    }

    @Override
    public void layout(Bundle extras, final View shareView) {
        // Everything below runs on the executor thread, including the findViewById calls and the
        // view setup, and layout returns before any of it finishes.
        BaseView.getExec().execute(new Runnable() {
            @Override
            public void run() {
                final AppSettings appSettings = AppSettings.getInstance(view);

                final MTextView cityNameText = shareView.findViewById(R.id.share_city_name);
                cityNameText.setTextSize(25);
                final MTextView cityIdText = shareView.findViewById(R.id.share_city_id);
                cityIdText.setTextSize(20);
                final MTextView temText = shareView.findViewById(R.id.share_tem);
                temText.setTextSize(30);
                final MTextView windText = shareView.findViewById(R.id.share_wind);
                windText.setTextSize(20);
                final MTextView weatherText = shareView.findViewById(R.id.share_weather);
                weatherText.setTextSize(25);
                final MTextView dateText = shareView.findViewById(R.id.share_date);
                dateText.setTextSize(20);
                final MTextView wetText = shareView.findViewById(R.id.share_wet);
                wetText.setTextSize(20);
                final MTextView timeText = shareView.findViewById(R.id.share_date_time);
                timeText.setTextSize(20);
                final ImageView weatherIcon = shareView.findViewById(R.id.share_weather_icon);
                final LinearLayout logoLinearLayout = shareView.findViewById(R.id.share_logo_linearLayout);
                final ImageView share_bg = shareView.findViewById(R.id.share_bg);
                // The logo row is hidden for donated users and shown for everyone else.
                if (appSettings.isDonated()) {
                    logoLinearLayout.setVisibility(View.GONE);
                } else {
                    logoLinearLayout.setVisibility(View.VISIBLE);
                }

                // Any missing extra yields a null string and leaves that field without text.
                cityNameText.setText(extras.getString("cityName"));
                cityIdText.setText(extras.getString("cityId"));
                temText.setText(extras.getString("tem"));
                windText.setText(extras.getString("wind"));
                weatherText.setText(extras.getString("weather"));
                // Date and time come from the clock at render time, not from the extras, so they
                // show when the picture was made.
                dateText.setText(AppToolUtil.getSimpleDate("yyyy/MM/dd"));
                timeText.setText(AppToolUtil.getSimpleDate("HH:mm"));
                wetText.setText(extras.getString("wet"));
                weatherIcon.setImageBitmap(AppToolUtil.getweatherIcon(view.getApplicationContext(), extras.getString("icon")));

                // Outside custom background mode, the getBingPic picture is used. In custom mode,
                // the stored picture file is decoded, and if that file is missing the code falls
                // back to getBingPic. A null bitmap from either path leaves the layout's own
                // background in place.
                if (appSettings.getBackgroundModeType() != SettingsStaticData.TYPE_BACKGROUNDMODE_CUSTOM) {
                    final Bitmap pic = AppToolUtil.getBingPic(view);
                    if (pic != null) {
                        share_bg.setImageBitmap(pic);
                    }
                } else {
                    File file = new File(AppToolUtil.getMainBackgroundPic(view));
                    if (file.exists()) {
                        Bitmap bmp = BitmapFactory.decodeFile(AppToolUtil.getMainBackgroundPic(view));
                        if (bmp != null) {
                            share_bg.setImageBitmap(bmp);
                        }
                    } else {
                        final Bitmap pic = AppToolUtil.getBingPic(view);
                        if (pic != null) {
                            share_bg.setImageBitmap(pic);
                        }
                    }
                }

                DisplayMetrics dm = new DisplayMetrics();
                view.getWindowManager().getDefaultDisplay().getMetrics(dm);

                //分享图长宽
                int width = dm.widthPixels;
                int height = dm.heightPixels;

                //分享图布局
                shareView.layout(0, 0, width, height);

                //auto fit
                int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST);
                shareView.measure(widthSpec, heightSpec);
                shareView.layout(0, 0, shareView.getMeasuredWidth(), shareView.getMeasuredHeight());

                int w = shareView.getWidth();
                int h = shareView.getHeight();

                // ARGB_8888 takes 4 bytes per pixel, so a 1080 by 1600 picture takes about 6.9 MB.
                // The white fill shows through any transparent parts of the layout.
                Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bm);
                canvas.drawColor(Color.WHITE);
                shareView.layout(0, 0, w, h);
                shareView.draw(canvas);

                // The view stores and shows the bitmap on its own UI thread, through
                // img_share.post.
                view.setPicView(bm);
            }
        });
    }
}
