/*
 * Shows the weather for one city and is the app's home screen. onCreate binds the views, builds
 * the presenter and resolves a city from the device location or the stored default. The presenter
 * then calls the set* methods back, and each one fills a panel. setCityDataInfo stores the city
 * and starts the six data requests. Three pieces of state are shared across these callbacks:
 * weatherNowBundle holds extras for the share and forecast screens, weatherDataBundle maps
 * "{{...}}" placeholders to values, and tts_stringBuilder collects spoken fragments until
 * setMoonInfo speaks them and clears it. Broadcasts can later reload the background or the city,
 * and a patch check runs after startup.
 */
package breeze.pixel.weather.main_view.view;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import breeze.pixel.weather.App;
import breeze.pixel.weather.BaseView;
import breeze.pixel.weather.R;
import breeze.pixel.weather.aboutapp.view.AboutView;
import breeze.pixel.weather.adapter.weather.AirNowAdapter;
import breeze.pixel.weather.adapter.weather.HourlyAdapter;
import breeze.pixel.weather.adapter.weather.IndicesAdapter;
import breeze.pixel.weather.adapter.weather.MoonAdapter;
import breeze.pixel.weather.adapter.weather.WarnAdapter;
import breeze.pixel.weather.adapter.weather.WeatherNowAdapter;
import breeze.pixel.weather.apps_util.utils.API;
import breeze.pixel.weather.apps_util.utils.AppToolUtil;
import breeze.pixel.weather.apps_util.utils.MDialog;
import breeze.pixel.weather.apps_util.utils.TTSUtils;
import breeze.pixel.weather.apps_util.utils.appsettings.SettingsView;
import breeze.pixel.weather.apps_util.views.AirWidgetView;
import breeze.pixel.weather.apps_util.views.WebActivity;
import breeze.pixel.weather.apps_util.views.mtextview.MTextView;
import breeze.pixel.weather.cityhistory.model.MyDatabaseUtils;
import breeze.pixel.weather.cityhistory.view.CityHistory;
import breeze.pixel.weather.earthquake.view.EarthquakeActivity;
import breeze.pixel.weather.main_view.model.LifeStyleDataAdapter;
import breeze.pixel.weather.main_view.presenter.IMainViewPresenter;
import breeze.pixel.weather.main_view.presenter.MainViewPresenter;
import breeze.pixel.weather.moretool.MoreToolView;
import breeze.pixel.weather.search_city.view.SearchCityView;
import breeze.pixel.weather.service.app_widget.WeatherUtils;
import breeze.pixel.weather.share.view.ShareWeatherView;
import breeze.pixel.weather.typhoon.TyphoonInfoActivity;
import breeze.pixel.weather.weather_forecast.view.WeatherForecastView;

import brz.breeze.app_utils.BAppUpdate;
import brz.breeze.app_utils.BAppUtils;
import brz.breeze.app_utils.BHotFixUtils;
import brz.breeze.tool_utils.Blog;
import brz.breeze.web_utils.BWebUtils;

import com.google.android.material.navigation.NavigationView;
import com.qweather.sdk.bean.geo.GeoBean;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

/**
 * Suppressed because both click switches below use R.id values as case labels.
 */
@SuppressLint("NonConstantResourceId")
public class MainView extends BaseView implements IMainView, NavigationView.OnNavigationItemSelectedListener {

    public static final String TAG = "MainView";
    /**
     * Passed to the search, earthquake and typhoon screens, and as the literal 1 to the history
     * screen, so a result from any of them goes through the city branch of onActivityResult.
     */
    private static final int _SEARCH_CITY_REQUEST_CODE = 1;
    /**
     * Matched in onRequestPermissionsResult to tell the location request apart from other
     * permission results.
     */
    private static final int _REQUEST_LOCATION_PERMISSION_CODE = 2;
    /**
     * Maps placeholder keys such as "{{city}}" to current values for the speech template used in
     * setMoonInfo. The field is final and never cleared, so a key keeps its last value until a
     * later callback overwrites it.
     */
    private final Bundle weatherDataBundle = new Bundle();
    /**
     * Collects speech fragments appended by the city, current weather, air and warning callbacks.
     * It is emptied only at the end of setMoonInfo.
     */
    private final StringBuilder tts_stringBuilder = new StringBuilder();
    private ImageView TopBackgroundImage, main2_weather_icon, main_share, drawer_top_pic, main_open_drawer, main_city_history, moon_icon;
    private MTextView main_cityName, main_cityId, main_upcityName, main_xingzhebgName, main_countryName,
            main_areaTime, main_air_co, main_air_no2, main_air_so2, main_air_category, main_air_pm25, main_air_aqi,
            main2_weather_Name, main_air_co3, main_toolbar_city_name, main2_clouds_text, main2_bodytem_text,
            main2_cansee, main2_water_ml, main2_wind_speed, main2_yaqiang, main2_tem, main2_wind_direct, main_week,
            main1_update, main2_wet, main_warning_text, moon_text, moon_info;
    private LinearLayout main_relative_view, main_background_image_line,
            main_background_relativi, main2_environment_bg, main2_forecast, weather_warning;
    private ScrollView main_scrollview;
    private DrawerLayout main_drawerlayout;
    private NavigationView navigationView;
    private IMainViewPresenter presenter;
    /**
     * Stays null until the first setCityDataInfo call replaces it. The share and forecast click
     * handlers check it for null before using it.
     */
    private Bundle weatherNowBundle;
    private MyMainBroadcast broadcast;
    private TTSUtils ttsUtils;
    private AirWidgetView airWidgetView;
    /**
     * Starts true and is set false after the first speech, so the weather is spoken at most once
     * per activity instance.
     */
    private boolean isOpenedApp = true;
    private LinearLayout hourly_tongjitu_view;
    /**
     * Created in initData, so initListner must run after initData or the views would get a null
     * listener.
     */
    private MainOnclickListener onclick;

    private MyDatabaseUtils databaseUtils;
    private RecyclerView main_lifestyle_recyclerview;
    /**
     * Built in initData and shown only while an update APK downloads in checkNewVersion.
     */
    ProgressDialog updateProgressDialog;

    /**
     * Fills the current conditions panel and writes the same values into both bundles and the
     * speech builder. Any exception, including a temperature that Integer.parseInt rejects, is
     * logged and shown as a toast, and the fields after the failing line keep their old text.
     */
    @Override
    public void setWeatherNow(WeatherNowAdapter data) {
        try {
            WeatherNowAdapter.NowBean nowBean = data.getNowBean();

            // These keys are handed to the share screen as extras. Because they go into the bundle
            // created in setCityDataInfo, that call must have happened first.
            weatherNowBundle.putString("tem", nowBean.getTemp() + "℃");
            weatherNowBundle.putString("wind", nowBean.getWindDir() + nowBean.getWindScale() + "级");
            weatherNowBundle.putString("icon", nowBean.getIcon());
            weatherNowBundle.putString("weather", nowBean.getText());
            weatherNowBundle.putString("wet", String.format("湿度：%s%%", nowBean.getHumidity()));

            // Placeholder keys that the donated speech path in setMoonInfo replaces inside the
            // user's template, e.g. "{{temperature}}" becomes the value stored here.
            weatherDataBundle.putString("{{temperature}}", nowBean.getTemp() + "℃");
            weatherDataBundle.putString("{{wind}}", nowBean.getWindDir() + nowBean.getWindScale() + "级");
            weatherDataBundle.putString("{{weather}}", nowBean.getText());
            weatherDataBundle.putString("{{humidity}}", nowBean.getHumidity());
            weatherDataBundle.putString("{{windSpeed}}", nowBean.getWindSpeed());


            main2_weather_Name.setText(nowBean.getText());
            Bitmap weatherIcon = AppToolUtil.getweatherIcon(this, nowBean.getIcon());
            main2_weather_icon.setImageBitmap(weatherIcon);

            //设置温度 动画
            ValueAnimator animator = ValueAnimator.ofInt(0, Integer.parseInt(nowBean.getTemp()));
            // The animator counts from 0 up to the parsed temperature over one second, e.g. 23
            // shows 0℃, 1℃ … 23℃. A negative temperature counts downward instead.
            animator.setDuration(1000);
            animator.addUpdateListener(animation -> {
                int animatedTemp = (int) animation.getAnimatedValue();
                main2_tem.setText(String.format("%s℃", animatedTemp));
            });
            animator.start();
            main2_wind_direct.setText(String.format("%s%s级", nowBean.getWindDir(), nowBean.getWindScale()));
            main2_wet.setText(String.format("湿度：%s%%", nowBean.getHumidity()));
            main1_update.setText(String.format("更新时间：%s", data.getUpdateTime()));
            main2_yaqiang.setText(String.format("压强：%s", nowBean.getPressure()));
            main2_wind_speed.setText(String.format("风速：%skm/h", nowBean.getWindSpeed()));
            main2_water_ml.setText(String.format("降水：%s", nowBean.getPrecip()));
            main2_cansee.setText(String.format("能见度：%s公里", nowBean.getVis()));
            main2_bodytem_text.setText(String.format("体感温度：%s℃", nowBean.getFeelsLike()));
            main2_clouds_text.setText(String.format("云量：%s", nowBean.getCloud()));
            // The panel is made visible first, and the hide setting below can turn it off again,
            // so the data is filled in either way.
            main2_environment_bg.setVisibility(View.VISIBLE);


            // Appended, never reset here, so it adds to fragments already put in by
            // setCityDataInfo.
            tts_stringBuilder.append("天气").append(nowBean.getText())
                    .append(",温度").append(nowBean.getTemp())
                    .append("℃,").append(nowBean.getWindDir()).append(nowBean.getWindScale()).append("级");

            // The hide-extra-data setting overrides the VISIBLE state set a few lines up.
            if (sets.isHideExtraData()) {
                // hide
                main2_environment_bg.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Errors are both logged and shown to the user, and the method simply returns.
            Blog.e(TAG, "设置当前天气数据失败：" + e.toString());
            toast("设置当前天气数据失败：" + e.toString());
        }
    }


    /**
     * Uses the first location in the result to update the city header, persist it as the default
     * city, reset weatherNowBundle and then start every per-city request through the presenter.
     * The results come back through the other set* methods.
     */
    @Override
    public void setCityDataInfo(GeoBean data) {
        // Only the first match is used. get(0) throws on an empty list before the null check can
        // help.
        GeoBean.LocationBean locationBean = data.getLocationBean().get(0);
        if (locationBean != null) {
            // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one gives an index
            // from 0 to 6 into _DATE_WEEK; e.g. Wednesday = 4 gives index 3.
            int weekIndex = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
            if (weekIndex < 0) {
                weekIndex = 0;
            }
            tts_stringBuilder.append(locationBean.getName());
            // The default city is overwritten on every resolve, including one made from the device
            // location, so the next start without location uses this city.
            sets.setDefaultCityName(locationBean.getName());
            sets.setDefaultCityCode(locationBean.getId());
            main_week.setText(AppToolUtil._DATE_WEEK[weekIndex]);
            main_cityName.setText(locationBean.getName());
            main_toolbar_city_name.setText(locationBean.getName());
            // The displayed id and the id used for requests both carry the "CN" prefix added here.
            main_cityId.setText(String.format("城市ID:CN%s", locationBean.getId()));
            main_upcityName.setText(String.format("上级城市：%s", locationBean.getAdm2()));// 城市 上级城市
            main_xingzhebgName.setText(String.format("行政省区：%s", locationBean.getAdm1())); // 省 行政区域
            main_countryName.setText(String.format("国家名称：%s", locationBean.getCountry()));
            main_areaTime.setText(String.format("所在时区：%s", locationBean.getUtcOffset()));
            // pass the data
            String cityid = "CN" + locationBean.getId();
            // A new Bundle is created for each city, so values from the previous city are dropped.
            // setWeatherNow fills this bundle later.
            weatherNowBundle = new Bundle();
            weatherNowBundle.putString("cityName", locationBean.getName());
            weatherDataBundle.putString("{{city}}", locationBean.getName());
            weatherNowBundle.putString("cityId", cityid);
            // start request data
            presenter.getCurrentWeather(cityid);
            databaseUtils.addData(locationBean.getName(), cityid);
            presenter.getAirQuality(cityid);
            presenter.getLifeStyle(cityid);
            presenter.getWeatherWarning(cityid);
            presenter.getHourlyWeather(cityid);
            presenter.getMoonInfo(cityid);
            // update view
            WeatherUtils.updateView(null);
        }
    }

    /**
     * Runs on every start, so the privacy dialog comes back until the user accepts it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        showAppPrivacy();
    }

    /**
     * Shows a dialog that cannot be cancelled, only while the first-open flag is set. The agree
     * button alone clears that flag; the two other buttons open the policy pages in WebActivity.
     */
    private void showAppPrivacy() {
        if (sets.isFirstOpenApp()) {
            // show dialog
            MDialog mDialog = new MDialog(this);
            mDialog.setTitle("使用提示");
            mDialog.setCancelable(false);
            mDialog.setMessage(getString(R.string.showPrivacy));
            mDialog.setNavigateBotton("同意协议", () -> {
                // The flag is stored before the dialog closes, so showAppPrivacy skips the dialog
                // on later starts.
                sets.haveFirstOpenedApp();
                mDialog.cancel();
            });
            mDialog.setPositiveButton("隐私协议", () -> WebActivity.startActivity(this, "http://www.weatherapp.example/pixelweather/Privacy.html"));
            mDialog.setNegativeBotton("用户协议", () -> WebActivity.startActivity(this, "http://www.weatherapp.example/pixelweather/UserAgreement.html"));
            mDialog.show();
        }
    }


    /**
     * Fills the air quality panel and the air widget. The hide setting only hides the layout; the
     * values are still written, the placeholder is stored and a fragment is added to the speech.
     */
    @Override
    public void setAirNowData(AirNowAdapter adapter) {
        AirNowAdapter.NowBean airNow = adapter.getNowBean();
        LinearLayout Air_Layout = find(R.id.main2_air_bg);
        if (sets.isHideExtraData()) {
            Air_Layout.setVisibility(View.GONE);
        }


        // Read by the donated speech template as "{{airCategory}}".
        weatherDataBundle.putString("{{airCategory}}", airNow.getCategory());

        main_air_category.setText(String.format("空气质量  %s", airNow.getCategory()));
        main_air_aqi.setText(airNow.getAqi());
        main_air_aqi.setTextSize(35);
        main_air_pm25.setText(String.format("PM10:%s", airNow.getPm10()));
        main_air_no2.setText(String.format("二氧化氮:%s", airNow.getNo2()));
        main_air_so2.setText(String.format("二氧化硫:%s", airNow.getSo2()));
        main_air_co3.setText(String.format("PM2.5:%s", airNow.getPm2p5()));
        main_air_co.setText(String.format("一氧化碳:%s", airNow.getCo()));
        // The widget needs an int, so a non-numeric AQI string throws here. This method has no
        // catch.
        airWidgetView.setValue(Integer.parseInt(airNow.getAqi()));
        tts_stringBuilder.append(",空气质量").append(airNow.getCategory());
    }

    /**
     * Shows the lifestyle indices in a two-column grid. Tapping an item opens a dialog with that
     * item's name and text.
     */
    @Override
    public void setLifeStyleData(IndicesAdapter adapter) {
        List<IndicesAdapter.DailyBean> dailyBeans = adapter.getDailyBeans();
        LifeStyleDataAdapter lifeStyleAdapter = new LifeStyleDataAdapter(this, dailyBeans);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With an odd count the last cell spans both columns, e.g. 5 items give positions
                // 0 to 3 one column each and position 4 two columns. With 0 items the test size -
                // 1 = -1 matches no position.
                return (position == dailyBeans.size() - 1 && dailyBeans.size() % 2 == 1) ? 2 : 1;
            }
        });

        main_lifestyle_recyclerview.setLayoutManager(layoutManager);
        main_lifestyle_recyclerview.setAdapter(lifeStyleAdapter);
        lifeStyleAdapter.setOnItemClickListner(bean -> showDialog(this, bean.getName(), bean.getText()));
    }

    /**
     * A non-null adapter shows the warning title with a fade-in and adds the title to the speech.
     * A null adapter hides the panel. In both cases, if the check-new-version setting is on, the
     * update check runs from here, once per warning callback.
     */
    @Override
    public void setWeatherWarning(WarnAdapter adapter) {
        if (adapter != null) {
            WarnAdapter.WarningBeanBase warning = adapter.getBean();

            weather_warning.setVisibility(View.VISIBLE);
            // Alpha is set to 0 before the delayed animation so the panel does not appear fully
            // opaque during the 700 ms start delay.
            weather_warning.setAlpha(0);
            ObjectAnimator animator = ObjectAnimator.ofFloat(weather_warning, "alpha", 0f, 1f);
            animator.setStartDelay(700);
            animator.start();
            main_warning_text.setText(warning.getTitle());
            tts_stringBuilder.append(warning.getTitle());
            // Tapping the panel shows the full warning text in a dialog.
            weather_warning.setOnClickListener(v -> showDialog(this, warning.getTitle(), warning.getText()));
        } else {
            weather_warning.setVisibility(View.GONE);
        }
        // check app update here
        if (sets.getCheckNewVersion())
            checkNewVersion();
    }

    /**
     * Registers a BAppUpdate listener against the app's update endpoint. Only the new-version
     * callback shows a dialog; having no update does nothing, and an error is only logged.
     */
    private void checkNewVersion() {
        // for OTA update
        BAppUpdate.setOnUpdateListener(App.getContext(), "http://www.weatherapp.example/pixelweather/update.php", new BAppUpdate.BAppUpdateListener() {
            @Override
            public void haveNewVersion(BAppUpdate.BUpdateMode updateMode) {
                // 检测到新版本
                if (sets.getIgnoreVersion() != updateMode.getAppVersion()) {
                    MDialog mDialog = new MDialog(MainView.this);
                    mDialog.setTitle("发现新版本");
                    mDialog.setSubTitle(BAppUtils.getAppVersionName(App.getContext()) + "->" + updateMode.getAppVersionName());
                    mDialog.setMessage(updateMode.getUpdateContent());


                    // Shows the progress dialog and downloads the APK to
                    // AppToolUtil.getDownloadAPKPath. On success the path is worked out again and
                    // handed to installAPK rather than using the returned file.
                    mDialog.setPositiveButton("立即更新", () -> {
                        // start update
                        updateProgressDialog.show();
                        BWebUtils.downloadFile(updateMode.getDownLink(), AppToolUtil.getDownloadAPKPath(MainView.this), new BWebUtils.WebDownloadListener() {
                            @Override
                            public void onProgress(int percent) {
                            }

                            @Override
                            public void onSuccess(File file) {
                                toast("下载完成");
                                // The dialog is dismissed and the install started inside
                                // runOnUiThread, so both run on the UI thread.
                                runOnUiThread(() -> {
                                    updateProgressDialog.dismiss();
                                    AppToolUtil.installAPK(AppToolUtil.getDownloadAPKPath(MainView.this).getAbsolutePath(), MainView.this);
                                });
                            }

                            @Override
                            public void onError(Exception e) {
                                runOnUiThread(() -> {
                                    updateProgressDialog.dismiss();
                                    toast("下载失败[" + e.toString() + "]");
                                });
                            }
                        });

                    });
                    // Stores the version number that the != test above compares against.
                    mDialog.setNavigateBotton("忽略该版本", () -> sets.setIgnoreVersion(updateMode.getAppVersion()));
                    // A null action here means the button only closes the dialog.
                    mDialog.setNegativeBotton("稍后更新", null);
                    mDialog.show();
                }
            }

            @Override
            public void noNewVersion() {
                // 没有新版本
            }

            @Override
            public void onError(Exception e) {
                // 检测更新出错
                Blog.e(TAG, e.toString());
            }
        });
    }

    /**
     * Rebuilds the hourly strip from scratch. removeAllViews first keeps repeated loads from
     * stacking duplicate rows.
     */
    @Override
    public void setHourlyWeatherData(HourlyAdapter adapter) {
        hourly_tongjitu_view.removeAllViews();
        for (HourlyAdapter.HourlyBean hourlyBean : adapter.getHourly()) {
            View view = LayoutInflater.from(this).inflate(R.layout.hourly_item_view, null);
            ImageView icon = view.findViewById(R.id.hourly_icon);
            MTextView tem_number = view.findViewById(R.id.hourly_tem);
            MTextView weather = view.findViewById(R.id.hourly_weather);
            MTextView time = view.findViewById(R.id.hourly_time);

            icon.setImageBitmap(AppToolUtil.getweatherIcon(this, hourlyBean.getIcon()));
            tem_number.setText(String.format("%s℃", hourlyBean.getTemp()));
            weather.setText(hourlyBean.getText());
            // substring(5) drops the leading "yyyy-" part of a "yyyy-MM-ddTHH:mm+08:00" timestamp.
            // "T" then becomes a space and the space becomes a newline, giving "MM-dd" over
            // "HH:mm". Only the literal "+08:00" offset is removed; any other offset stays in the
            // text.
            time.setText(hourlyBean.getFxTime().substring(5).replace("T", " ").replace(" ", "\n").replace("+08:00", ""));
            hourly_tongjitu_view.addView(view);
        }
    }

    /**
     * Fills the moon panel, then performs the one-time speech and empties the speech builder. The
     * builder is cleared whether or not anything was spoken, so fragments from this load are not
     * carried into the next one.
     */
    @Override
    public void setMoonInfo(MoonAdapter adapter) {
        LinearLayout main_moon_bg = find(R.id.main_moon_bg);
        if (sets.isHideExtraData()) {
            // 如果设置了隐藏额外信息的话，那么将不会显示月亮面板。
            main_moon_bg.setVisibility(View.GONE);
        }

        MoonAdapter.MoonPhaseBean bean = adapter.getBean();
        moon_icon.setImageBitmap(AppToolUtil.getweatherIcon(this, bean.getIcon()));
        moon_text.setText(bean.getName());
        // Moonrise and moonset are cut down by beliefTime, e.g. "…T18:30+08:00" shows as "18:30".
        // Illumination is shown with a percent sign.
        moon_info.setText(String.format("月升:%s\n月落:%s\n照明:%s%%", beliefTime(adapter.getMoonrise()), beliefTime(adapter.getMoonset()), bean.getIllumination()));


        // 语音播报天气，仅在打开应用后播报一次
        if (sets.IsUsingSpeak()) {
            // Without the donated flag, the stored speak content is read, then "。", then the
            // collected fragments. With it, the stored content is treated as a template and filled
            // from weatherDataBundle.
            if (!sets.isDonated()) {
                if (isOpenedApp) {
                    String speakContent = sets.getSpeakContent();
                    ttsUtils.speak(speakContent + "。" + tts_stringBuilder.toString());
                    isOpenedApp = false;
                }
            } else {
                if (isOpenedApp) {
                    // 使用用户配置的替换
                    String speakContent = sets.getSpeakContent();
                    // Each key found in the template is replaced by its value, e.g.
                    // "{{city}}{{weather}}" becomes the city name followed by the weather text. A
                    // placeholder with no stored key stays in the text as written.
                    Set<String> keySet = weatherDataBundle.keySet();
                    Log.d(TAG, "setAirNowData: " + speakContent);
                    for (String key : keySet) {
                        Log.d(TAG, "setAirNowData: " + key);
                        if (speakContent.contains(key)) {
                            speakContent = speakContent.replace(key, weatherDataBundle.getString(key));
                        }
                    }
                    Log.d(TAG, "setAirNowData: " + speakContent);
                    ttsUtils.speak(speakContent);
                    isOpenedApp = false;
                }
            }
        }
        // Empties the builder even when speech is off or has already been spoken.
        tts_stringBuilder.delete(0, tts_stringBuilder.length());
    }

    /**
     * Returns the text between the first "T" and the last "+", e.g. "…T06:12+08:00" gives "06:12",
     * and a fallback label when the input is null. With no "+", lastIndexOf gives -1 and substring
     * throws.
     */
    private String beliefTime(String timestr) {
        // 提取 T 和 + 之间的值
        if (timestr != null) {
            int indexT = timestr.indexOf("T");
            int indexPlus = timestr.lastIndexOf("+");
            return timestr.substring(indexT + 1, indexPlus);
        }
        return "未知";
    }

    @Override
    public void initListner() {
        // One MainOnclickListener serves every view here and routes by id. main_city_history was
        // bound to the same id as main_more_city in init.
        main_share.setOnClickListener(onclick);
        main_city_history.setOnClickListener(onclick);
        main_open_drawer.setOnClickListener(onclick);
        main2_forecast.setOnClickListener(onclick);
        find(R.id.main_more_city).setOnClickListener(onclick);
    }

    @Override
    public void initHeConfig() {
        // Also re-run by the broadcast receiver when the key-update action arrives.
        WeatherUtils.config();
    }

    /**
     * Binds every view field. It must run before initData, which hands several of these views to
     * the presenter. drawer_top_pic comes from the navigation header at index 0, not from the
     * content layout.
     */
    @Override
    public void init() {
        TopBackgroundImage = find(R.id.main_top_background_imageview);
        main_cityName = find(R.id.main_city_name);
        main_cityId = find(R.id.main_city_id);
        main_upcityName = find(R.id.main_up_city_name);
        main_xingzhebgName = find(R.id.main_xingzheng_city_name);
        main_countryName = find(R.id.main_country_city_name);
        main_areaTime = find(R.id.main_areatime_city_name);

        main2_weather_Name = find(R.id.main2_weatherName);
        main2_weather_icon = find(R.id.main2_weather_icon);
        main_scrollview = find(R.id.activity_mainScrollView);
        main_relative_view = find(R.id.activity_mainRelativeLayout);
        main_toolbar_city_name = find(R.id.main_toolbat_city_name);
        main_city_history = find(R.id.main_more_city);
        main2_tem = find(R.id.main2_tem_text);
        main2_wind_direct = find(R.id.main2_wind_direct_n);
        main2_wet = find(R.id.main2_wet);
        main2_yaqiang = find(R.id.main2_yaqiang_text);
        main2_wind_speed = find(R.id.main2_windspeed_text);
        main2_water_ml = find(R.id.main2_water_ml_text);
        main2_cansee = find(R.id.main2_cansee_text);
        main2_bodytem_text = find(R.id.main2_bodytem_text);
        main2_clouds_text = find(R.id.main2_clouds_text);
        main_week = find(R.id.main_week);
        main_background_image_line = find(R.id.activity_main_1LinearLayout);
        main_background_relativi = find(R.id.activity_main_1RelativeLayout);
        main2_environment_bg = find(R.id.main2_environment_bg2);
        main2_forecast = find(R.id.main2_forecast);
        main_drawerlayout = find(R.id.mainDrawerLayout);
        main_open_drawer = find(R.id.main_open_drawer);
        main_share = find(R.id.main_share);
        main_air_aqi = find(R.id.main_air_aqi);
        main1_update = find(R.id.main1_now_update_time);
        hourly_tongjitu_view = find(R.id.main2_hourly_linearlayout);
        main_warning_text = find(R.id.main_warning_text);
        main_air_category = find(R.id.main_air_category);
        main_air_pm25 = find(R.id.main_air_pm25);
        main_air_no2 = find(R.id.main_air_no2);
        main_air_so2 = find(R.id.main_air_so2);
        main_air_co = find(R.id.main_air_co);
        main_air_co3 = find(R.id.main_air_co3);
        navigationView = find(R.id.main_navigationView);
        drawer_top_pic = navigationView.getHeaderView(0).findViewById(R.id.main_DrawerLayout_headImg);
        weather_warning = find(R.id.main2_warning);
        main_lifestyle_recyclerview = find(R.id.main_lifestyle_recyclerview);
        moon_text = find(R.id.main_moon_text);
        moon_icon = find(R.id.main_moon_icon);
        moon_info = find(R.id.main_moon_info);
        airWidgetView = find(R.id.main_air_widget);
    }

    public void showAnnotation(String message) {
        // Builds the dialog inside runOnUiThread so callers on any thread can use it. "Don't
        // remind again" passes the message text to sets.setAnnouncement.
        runOnUiThread(() -> {
            MDialog mDialog = new MDialog(this);
            mDialog.setTitle("公告");
            mDialog.setMessage(message);
            mDialog.setPositiveButton("确定", null);
            mDialog.setNegativeBotton("不再提醒", () -> sets.setAnnouncement(message));
            mDialog.show();
        });
    }

    /**
     * Creates the helpers, presenter and click listener, styles the layout through the presenter,
     * then resolves the first city. If location permission is missing, it requests it and
     * onRequestPermissionsResult decides instead. Last, it registers the receiver that onDestroy
     * unregisters and asks for the announcement.
     */
    @Override
    public void initData() {
        updateProgressDialog = new ProgressDialog(this);
        updateProgressDialog.setTitle("提示");
        updateProgressDialog.setCancelable(false);
        updateProgressDialog.setMessage("正在下载中...");

        ttsUtils = TTSUtils.getInstance(getApplicationContext());

        // A null tint list keeps the menu icons in their own colours.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        databaseUtils = MyDatabaseUtils.getInstance(this);
        presenter = new MainViewPresenter(this);
        onclick = new MainOnclickListener();
        presenter.initShortCut();
        presenter.initLayoutWidget(TopBackgroundImage, main_background_relativi, main_background_image_line);
        presenter.initToolbarStyle(main_toolbar_city_name, main_relative_view, main_scrollview);
        presenter.setMainBackground(TopBackgroundImage, drawer_top_pic);
        initHeConfig();
        // When permission is already granted, the auto-location setting chooses between a location
        // lookup and the stored default code.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // request
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    _REQUEST_LOCATION_PERMISSION_CODE);
        } else {
            if (sets.isAutoGetLocation()) {
                //获取当前的位置的信息
                presenter.getCityInfoByLocation();
            } else {
                // 获取默认城市信息
                presenter.getCityInfo(sets.getDefaultCityCode());
            }
        }
        broadcast = new MyMainBroadcast();
        // Listens for three actions: background change, weather key change and a city reload.
        // MyMainBroadcast handles each one.
        IntentFilter intentFilter = new IntentFilter("breeze.pixel.weather.action.updateBackground");
        intentFilter.addAction("breeze.pixel.weather.action.update.heweather.key");
        intentFilter.addAction("breeze.pixel.weather.action.update.getcityInfo");
        registerReceiver(broadcast, intentFilter);//注册广播意图
        presenter.getAnnouncement(sets);
    }

    @Override
    protected void onDestroy() {
        //解注册广播
        unregisterReceiver(broadcast);
        // Releases the shared TTS instance obtained in initData.
        ttsUtils.finish();
        super.onDestroy();
    }

    /**
     * The order matters: views are bound, then the presenter and listener are created, then
     * listeners are attached, then the patch check starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();
        initData();
        initListner();
        checkHotFix();
    }

    /**
     * Acts only when the reported patch version is above the stored one, or when the patch name is
     * missing from the storage listing. The listing test is a substring search on the joined file
     * names. Status 2 shows a blocking dialog that opens API._API_APK in a browser. Status 1, with
     * the patching setting on, downloads the patch. Any other status does nothing.
     */
    private void checkHotFix(){
        // 初始化补丁验证组件
        BHotFixUtils.checkPatch((status, patchName, PatchVersion) -> {
            // If the directory cannot be listed, list() returns null and Arrays.toString gives
            // "null". In that case the name test fails for any real patch name.
            String storagePathPatchList = Arrays.toString(BHotFixUtils.patchStoragePath.list());
            // 判断是否已经安装补丁或者补丁版本是否是比较新的
            if ((Integer.parseInt(PatchVersion) > sets.getPatchVersion()) || !storagePathPatchList.contains(patchName)) {
                if (status == 2) {
                    BAppUtils.uiExecute(() -> {
                        MDialog mDialog = new MDialog(MainView.this);
                        mDialog.setTitle("提示");
                        mDialog.setMessage("当前版本已经严重过时并且不再维护，请立即更新到新版本!");
                        mDialog.setCancelable(false);
                        mDialog.setPositiveButton("确定", () -> {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse(API._API_APK);
                            intent.setDataAndType(content_url, "text/*");
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            startActivity(intent);
                        });
                        mDialog.show();
                    });
                } else if (status == 1 && sets.isHotFix()) {
                    // 下载补丁然后重启本软件利用补丁
                    AppToolUtil.deleteAllPatches();
                    // Old patches are deleted before the download so that only the new file is
                    // left in the storage folder.
                    BWebUtils.downloadFile(API._API_HOT_FIX_DIR + patchName, new File(BHotFixUtils.patchStoragePath + "/" + patchName), new BWebUtils.WebDownloadListener() {
                        @Override
                        public void onProgress(int percent) {
                            Log.d(TAG, "onProgress: " + percent);
                        }

                        @Override
                        public void onSuccess(File data) {
                            // The version is stored only after a successful download, so a failed
                            // download is attempted again on the next start.
                            sets.setPatchVersion(Integer.parseInt(PatchVersion));
                            toast("已安装新补丁，请重启应用");
                        }

                        @Override
                        public void onError(Exception e) {
                            toast("补丁下载失败[" + e.toString() + "]");
                        }
                    });
                }
            }
        });
    }


    /**
     * Opens the chosen screen. Earthquake and typhoon share the city search request code, so a
     * result code of 1 with a "cityCode" extra from them would also switch the city. Returning
     * false leaves the item unselected in the NavigationView.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_change_city:
                startActivityForResult(new Intent(this, SearchCityView.class), _SEARCH_CITY_REQUEST_CODE);
                break;
            case R.id.menu_earthquake:
                startActivityForResult(new Intent(this, EarthquakeActivity.class), _SEARCH_CITY_REQUEST_CODE);
                break;
            case R.id.menu_typhoon:
                startActivityForResult(new Intent(this, TyphoonInfoActivity.class), _SEARCH_CITY_REQUEST_CODE);
                break;
            case R.id.menu_app_settings:
                startActivity(new Intent(this, SettingsView.class));
                break;

            case R.id.menu_about:
                startActivity(new Intent(this, AboutView.class));
                break;
            case R.id.menu_more_tool:
                startActivity(new Intent(this, MoreToolView.class));
                break;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == _REQUEST_LOCATION_PERMISSION_CODE) {
            // Checks the permission state again instead of reading grantResults. On denial it
            // loads the stored default city. On grant it uses location even when the auto-location
            // setting is off.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                toast("获取定位权限失败！");
                presenter.getCityInfo(sets.getDefaultCityCode());
            } else {
                presenter.getCityInfoByLocation();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Handles only result code 1 for the shared request code. The code gets a "CN" prefix if it
     * lacks one, e.g. "X" becomes "CNX", then it is saved as the default and reloaded, and an open
     * drawer is closed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == _SEARCH_CITY_REQUEST_CODE) {
            if (resultCode == 1) {
                // 选择城市回调
                String cityCode = data.getStringExtra("cityCode");
                if (cityCode != null && !cityCode.startsWith("CN")) {
                    cityCode = "CN" + cityCode;
                }
                sets.setDefaultCityCode(cityCode);
                presenter.getCityInfo(cityCode);
                if (main_drawerlayout.isDrawerOpen(Gravity.START)) {
                    main_drawerlayout.closeDrawer(Gravity.START);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set by the first back press and cleared by exitHandler two seconds later.
     */
    boolean isExit = false;
    /**
     * Built while the activity object is created on the main thread, so Looper.myLooper() is the
     * main looper and the flag reset runs there.
     */
    Handler exitHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            isExit = false;
        }
    };

    /**
     * A second back press within 2000 ms finishes the activity. The first press only shows a
     * toast, sets the flag and schedules its reset. Other keys return false without being handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isExit) {
                finish();
                return true;
            }
            toast("再次操作就可以退出啦！");
            isExit = true;
            exitHandler.sendEmptyMessageDelayed(0, 2000);
        }
        return false;
    }


    /**
     * Responds to the three actions registered in initData. The key-update action runs the same
     * permission and city logic as initData. The city-reload action uses location only when
     * auto-location is on and permission is granted. Without permission it shows a toast and loads
     * nothing; with permission but auto-location off it loads the stored default city.
     */
    class MyMainBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Actions are compared ignoring case.
            if (action.equalsIgnoreCase("breeze.pixel.weather.action.updateBackground")) {
                presenter.setMainBackground(TopBackgroundImage, drawer_top_pic);
            } else if (action.equalsIgnoreCase("breeze.pixel.weather.action.update.heweather.key")) {
                // initializeWeatherWeb
                initHeConfig();
                if (ContextCompat.checkSelfPermission(MainView.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    // request
                    ActivityCompat.requestPermissions(MainView.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            _REQUEST_LOCATION_PERMISSION_CODE);
                } else {
                    if (sets.isAutoGetLocation()) {
                        // 获取当前的位置的信息
                        presenter.getCityInfoByLocation();
                    } else {
                        // 获取默认城市信息
                        presenter.getCityInfo(sets.getDefaultCityCode());
                    }
                }
            } else if (action.equalsIgnoreCase("breeze.pixel.weather.action.update.getcityInfo")) {
                boolean check = checkPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                if (sets.isAutoGetLocation() && check) {
                    presenter.getCityInfoByLocation();
                } else {
                    if (!check) {
                        toast("请给予权限后重启应用");
                    } else
                        presenter.getCityInfo(sets.getDefaultCityCode());
                }
            }
        }
    }

    /**
     * Routes clicks by view id. History uses the literal 1, which equals
     * _SEARCH_CITY_REQUEST_CODE, so a city picked there goes through onActivityResult. Share and
     * forecast need weatherNowBundle, so before the first setCityDataInfo they only show a toast.
     */
    class MainOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.main_more_city:
                    startActivityForResult(new Intent(MainView.this, CityHistory.class), 1);
                    break;
                case R.id.main_open_drawer:
                    if (main_drawerlayout.isDrawerOpen(Gravity.START)) {
                        main_drawerlayout.closeDrawer(Gravity.START);
                    } else {
                        main_drawerlayout.openDrawer(Gravity.START);
                    }
                    break;
                case R.id.main_share:
                    if (weatherNowBundle != null) {
                        Intent intent = new Intent(MainView.this, ShareWeatherView.class);
                        intent.putExtras(weatherNowBundle);
                        startActivity(intent);
                    } else {
                        toast("未获取到当前天气数据");
                    }
                    break;
                case R.id.main2_forecast:
                    if (weatherNowBundle != null) {
                        // The forecast screen gets the CN-prefixed id under the key "cityID" along
                        // with the city name.
                        startActivity(new Intent(MainView.this, WeatherForecastView.class)
                                .putExtra("cityID", weatherNowBundle.getString("cityId"))
                                .putExtra("cityName", weatherNowBundle.getString("cityName"))
                        );
                    } else {
                        toast("未获取到当前天气数据");
                    }
                    break;
                default:
                    // Reached only by a view registered in initListner whose id has no case above.
                    Blog.e(TAG, "不存在这个控件");
                    break;
            }
        }
    }
}
