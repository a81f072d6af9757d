/*
 * A short-lived screen that opens when a widget is tapped and refreshes the widgets. It fetches
 * the current weather for the default city and hands it to MAppWidgetService_1.updateView. It
 * closes itself in every outcome: a thrown error, a non-OK response code or success.
 */
package breeze.pixel.weather.service.app_widget;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import breeze.pixel.weather.BaseView;
import breeze.pixel.weather.R;
import breeze.pixel.weather.apps_util.utils.LogUtils;
import breeze.pixel.weather.main_view.model.HeWeatherErrorCode;
import breeze.pixel.weather.service.app_widget.mappwidget_1.MAppWidgetService_1;

import com.qweather.sdk.bean.base.Code;
import com.qweather.sdk.bean.weather.WeatherNowBean;
import com.qweather.sdk.view.QWeather;

public class UpdateWidgetView extends BaseView {



    @Override
    public void init() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getActionBar()!=null) getActionBar().hide();
        getWindow().setStatusBarColor(Color.WHITE);
        // These layout flags let the content draw under the white status bar while keeping a
        // stable inset.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setContentView(R.layout.update_widget);
        // choose the weather API credentials by the configured key index
        WeatherUtils.config();
        initData();
    }

    @Override
    public void initData() {
        // sets comes from BaseView and supplies the city code used in the query.
        QWeather.getWeatherNow(UpdateWidgetView.this, sets.getDefaultCityCode(), new QWeather.OnResultWeatherNowListener() {
            @Override
            public void onError(Throwable e) {
                LogUtils.e("BaseView","获取当前天气失败："+e.toString());
                finish();
            }

            @Override
            public void onSuccess(WeatherNowBean weatherBean) {
                if(Code.OK.getCode().equalsIgnoreCase(weatherBean.getCode())){
                    // updateView builds its RemoteViews from the static context, so the context is
                    // set here if the service has not run. The application context is used because
                    // this activity finishes right away.
                    if(MAppWidgetService_1.context==null)
                        MAppWidgetService_1.context = getApplicationContext();
                    // This path passes the data straight to updateView without storing it in
                    // lastData; only getData updates that cache.
                    MAppWidgetService_1.updateView(weatherBean.getNow());
                    finish();
                }else {
                    LogUtils.e("BaseView","获取当前天气失败："+ HeWeatherErrorCode.getError(weatherBean.getCode()));
                    finish();
                }
            }
        });
    }
}
