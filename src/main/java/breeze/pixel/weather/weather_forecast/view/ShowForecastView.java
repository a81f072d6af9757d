/*
 * Shows the details of one day's forecast: date, sunrise and sunset, moonrise and moonset, day and
 * night weather with icons, wind, temperature range, humidity, precipitation, pressure, UV index
 * and visibility. The day is not passed in the Intent. The caller stores it in the static data
 * field through setData before starting this activity, and only the city name arrives as the
 * "cityName" extra. onCreate inflates the layout and then calls init, which fills every view from
 * data or shows a toast when data is null.
 */
package breeze.pixel.weather.weather_forecast.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import breeze.pixel.weather.BaseView;
import breeze.pixel.weather.R;
import breeze.pixel.weather.adapter.weather.DailyWeatherAdapter;
import breeze.pixel.weather.apps_util.utils.AppToolUtil;
import breeze.pixel.weather.apps_util.views.mtextview.MTextView;

public class ShowForecastView extends BaseView {

    /**
     * Shared by all instances and cleared in onDestroy once the screen finishes (a recreated screen,
     * e.g. after a rotation, keeps it). Any later onCreate without a new setData shows only the toast.
     */
    public static DailyWeatherAdapter.DailyBean data;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forecast);
        init();
    }


    @Override
    public void init() {
        MTextView mF2Wet = find(R.id.f2_wet);
        MTextView mF2DownWater = find(R.id.f2_down_water);
        MTextView mF2AirPress = find(R.id.f2_air_press);
        MTextView mF2Ziwaixian = find(R.id.f2_ziwaixian);
        MTextView mF2CanSee = find(R.id.f2_can_see);
        MTextView mFCityTime = find(R.id.f_city_time);
        MTextView mFCityName = find(R.id.f_city_name);
        MTextView mFSunRise = find(R.id.f_sun_rise);
        MTextView mFSunDown = find(R.id.f_sun_down);
        ImageView mFWeatherIcon = find(R.id.f_weather_icon);
        MTextView mFWeatherText = find(R.id.f_weather_text);
        MTextView mFMoonRise = find(R.id.f_moon_rise);
        MTextView mFMoonDown = find(R.id.f_moon_down);
        ImageView mFWeatherIconN = find(R.id.f_weather_icon_n);
        MTextView mFWeatherTextN = find(R.id.f_weather_text_n);
        MTextView mFWind = find(R.id.f_wind);
        MTextView mFTem = find(R.id.f_tem);

        // With no bean, the views keep whatever the layout defines and only the toast appears.
        if (data !=null) {
            // The city name comes from the launching Intent, not from the bean, and is blank if
            // the extra is missing.
            mFCityName.setText(getIntent().getStringExtra("cityName"));
            mFCityTime.setText(data.getFxDate());
            // Each detail line is a localized label followed directly by the raw value, with no
            // separator added between them.
            mFSunRise.setText(String.format("%s%s", getString(R.string.sun_rise),data.getSunrise()));
            mFSunDown.setText(String.format("%s%s",getString(R.string.sun_down),data.getSunset()));
            mFMoonRise.setText(String.format("%s%s",getString(R.string.moon_rise),data.getMoonRise()));
            mFMoonDown.setText(String.format("%s%s",getString(R.string.moon_down),data.getMoonSet()));
            mFWeatherIcon.setImageBitmap(AppToolUtil.getweatherIcon(this,data.getIconDay()));
            mFWeatherIconN.setImageBitmap(AppToolUtil.getweatherIcon(this,data.getIconNight()));
            mFWeatherText.setText(data.getTextDay());
            mFWeatherTextN.setText(data.getTextNight());
            // Produces two lines: direction, scale and 级 on the first, and speed in km/h on the
            // second. For example, 北风, 3 and 15 give "北风3级" and then "风速:15km/h".
            mFWind.setText(String.format("%s%s级\n风速:%skm/h",data.getWindDirDay(),data.getWindScaleDay(),data.getWindSpeedDay()));
            mFTem.setText(String.format("%s~%s℃",data.getTempMin(),data.getTempMax()));
            mF2Wet.setText(String.format("%s%s",getString(R.string.wet),data.getHumidity()));
            mF2DownWater.setText(String.format("%s%s",getString(R.string.waterml),data.getPrecip()));
            mF2AirPress.setText(String.format("%s%s",getString(R.string.yaqiang),data.getPressure()));
            mF2Ziwaixian.setText(String.format("%s%s",getString(R.string.ziwaixian),data.getUvIndex()));
            mF2CanSee.setText(String.format("%s%s", getString(R.string.cansee), data.getVis()));
        }else {
            toast("未获取到天气预报数据");
        }

    }

    /**
     * Must be called before the activity starts, because init reads the field during onCreate.
     */
    public static void setData(DailyWeatherAdapter.DailyBean data) {
        ShowForecastView.data = data;
    }
    /**
     * Takes a View so it can serve as a click handler, and simply closes the screen.
     */
    public void finish(View view) {
        finish();
    }


    /**
     * Nothing to load here, because init takes everything from the static field and the Intent.
     */
    @Override
    public void initData() {

    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) data = null;
        super.onDestroy();
    }
}
