/*
 * Fetches weather data through the QWeather SDK and hands it to callers as the app's own adapter
 * types. Each method starts an asynchronous SDK request and, in its listener, copies the SDK bean
 * into the matching adapter bean by serialising it to JSON with Gson and parsing it back as the
 * adapter class, so fields carry over by name. Results and errors return through the caller's
 * response callback. Only the current-weather call also watches for an exhausted request quota and
 * flips the stored default key between 0 and 1, announcing the change by broadcast.
 */
package breeze.pixel.weather.adapter;

import breeze.pixel.weather.App;
import breeze.pixel.weather.adapter.weather.AirNowAdapter;
import breeze.pixel.weather.adapter.weather.CityAdapter;
import breeze.pixel.weather.adapter.weather.DailyWeatherAdapter;
import breeze.pixel.weather.adapter.weather.HourlyAdapter;
import breeze.pixel.weather.adapter.weather.IndicesAdapter;
import breeze.pixel.weather.adapter.weather.MoonAdapter;
import breeze.pixel.weather.adapter.weather.WarnAdapter;
import breeze.pixel.weather.adapter.weather.WeatherNowAdapter;
import breeze.pixel.weather.apps_util.utils.AppToolUtil;
import breeze.pixel.weather.apps_util.utils.appsettings.AppSettings;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qweather.sdk.bean.IndicesBean;
import com.qweather.sdk.bean.WarningBean;
import com.qweather.sdk.bean.air.AirNowBean;
import com.qweather.sdk.bean.base.Code;
import com.qweather.sdk.bean.base.IndicesType;
import com.qweather.sdk.bean.base.Lang;
import com.qweather.sdk.bean.base.Range;
import com.qweather.sdk.bean.geo.GeoBean;
import com.qweather.sdk.bean.sunmoon.MoonBean;
import com.qweather.sdk.bean.weather.WeatherDailyBean;
import com.qweather.sdk.bean.weather.WeatherHourlyBean;
import com.qweather.sdk.bean.weather.WeatherNowBean;
import com.qweather.sdk.view.QWeather;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HeFengWeatherAPI implements IAppWeatherHelper {


    @Override
    public void getWeatherNow(String location, NowWeatherResponse response) {
        // the key this request is made with: concurrent answers of one exhausted key switch alike
        final int usedKey = App.getAppSettings().getDefaultKey();
        QWeather.getWeatherNow(App.getContext(), location, new QWeather.OnResultWeatherNowListener() {
            @Override
            public void onError(Throwable throwable) {
                // Prints the stack trace, then passes the throwable's text to fail.
                throwable.printStackTrace();
                response.fail(throwable.toString());
            }

            @Override
            public void onSuccess(WeatherNowBean weatherBean) {
                // The code is compared, ignoring case, with the SDK's quota-exhausted code string;
                // in this branch the caller's response gets neither success nor fail.
                if (weatherBean.getCode().equalsIgnoreCase(Code.NO_MORE_REQUESTS.getCode())) {
                    // Request quota used up: switch to the other key and notify listeners
                    AppSettings appSettings = App.getAppSettings();
                    // 0 becomes 1 and 1 becomes 0; any other value is stored back unchanged.
                    int key = usedKey;
                    if (key == 0) {
                        key = 1;
                    } else if (key == 1) {
                        key = 0;
                    }
                    appSettings.setDefaultKey(key);
                    // Sent after the new key is saved, so a receiver that reads the settings sees
                    // the switched value.
                    AppToolUtil.sendBroadcast(App.getContext(), "breeze.pixel.weather.action.update.heweather.key");
                } else {
                    WeatherNowBean.NowBaseBean nowBaseBean = weatherBean.getNow();
                    // Any exception from conversion or time handling goes to fail; one thrown by
                    // response.success itself also lands here, so fail can follow success.
                    try {
                        Gson gson = new Gson();
                        String json = gson.toJson(nowBaseBean);
                        WeatherNowAdapter.NowBean nowAdapter = gson.fromJson(json, WeatherNowAdapter.NowBean.class);
                        WeatherNowAdapter adapter = new WeatherNowAdapter();
                        String time = weatherBean.getBasic().getUpdateTime();
                        // A time of the form yyyy-MM-ddTHH:mm+08:00 becomes yyyy-MM-dd HH:mm; any
                        // other offset stays in the text.
                        String updateTime = time.replace("+08:00","").replace("T"," ");
                        adapter.setUpdateTime(updateTime);
                        adapter.setNowBean(nowAdapter);
                        response.success(adapter);
                    }catch (Exception ex){
                        ex.printStackTrace();
                        response.fail(ex.toString());
                    }
                }
            }
        });
    }

    @Override
    public void getAirQuality(String location, AirQualityResponse response) {
        QWeather.getAirNow(App.getContext(), location, Lang.ZH_HANS, new QWeather.OnResultAirNowListener() {
            @Override
            public void onError(Throwable throwable) {
                response.fail(throwable.toString());
            }

            @Override
            public void onSuccess(AirNowBean airNowBean) {
                // The reply's code is not examined here; the now block is converted as it is.
                AirNowBean.NowBean nowBean = airNowBean.getNow();
                Gson gson = new Gson();
                String json = gson.toJson(nowBean);
                AirNowAdapter.NowBean bean = gson.fromJson(json,AirNowAdapter.NowBean.class);
                AirNowAdapter adapter = new AirNowAdapter();
                adapter.setNowBean(bean);
                response.success(adapter);
            }
        });
    }

    @Override
    public void getWeatherWarn(String location, WeatherWarnResponse response) {
        QWeather.getWarning(App.getContext(), location, new QWeather.OnResultWarningListener() {
            @Override
            public void onError(Throwable throwable) {
                response.fail(throwable.toString());
            }

            @Override
            public void onSuccess(WarningBean warningBean) {
                List<WarningBean.WarningBeanBase> bases = warningBean.getWarningList();
                // Only the first warning in the list is passed on, and an empty list gives
                // success(null), so callers must treat null as no warning.
                if(bases.size()>0){
                    WarningBean.WarningBeanBase base = bases.get(0);
                    Gson gson = new Gson();
                    WarnAdapter.WarningBeanBase warningBeanBase = gson.fromJson(gson.toJson(base),WarnAdapter.WarningBeanBase.class);
                    WarnAdapter warnAdapter = new WarnAdapter();
                    warnAdapter.setBean(warningBeanBase);
                    response.success(warnAdapter);
                }else {
                    response.success(null);
                }
            }
        });
    }

    @Override
    public void getHourlyWeather(String location, HourlyWeatherResponse response) {
        QWeather.getWeather24Hourly(App.getContext(), location, new QWeather.OnResultWeatherHourlyListener() {
            @Override
            public void onError(Throwable throwable) {
                response.fail(throwable.toString());
            }

            @Override
            public void onSuccess(WeatherHourlyBean weatherHourlyBean) {
                List<WeatherHourlyBean.HourlyBean> hourlyBeans = weatherHourlyBean.getHourly();
                Gson gson = new Gson();
                // The TypeToken keeps the generic list type so that Gson builds
                // HourlyAdapter.HourlyBean elements rather than maps.
                List<HourlyAdapter.HourlyBean> list = gson.fromJson(gson.toJson(hourlyBeans),new TypeToken<List<HourlyAdapter.HourlyBean>>(){}.getType());
                HourlyAdapter adapter = new HourlyAdapter();
                adapter.setHourly(list);
                response.success(adapter);
            }
        });
    }

    @Override
    public void getIndices(String location, IndicesResponse response) {
        List<IndicesType> types = new ArrayList<>();
        // IndicesType.ALL asks for every index type for one day, with text in simplified Chinese.
        types.add(IndicesType.ALL);
        QWeather.getIndices1D(App.getContext(), location, Lang.ZH_HANS, types, new QWeather.OnResultIndicesListener() {
            @Override
            public void onError(Throwable throwable) {
                response.fail(throwable.toString());
            }

            @Override
            public void onSuccess(IndicesBean indicesBean) {
                List<IndicesBean.DailyBean> list = indicesBean.getDailyList();
                Gson gson = new Gson();
                List<IndicesAdapter.DailyBean> dailyBeans = gson.fromJson(gson.toJson(list),new TypeToken<List<IndicesAdapter.DailyBean>>(){}.getType());
                IndicesAdapter indicesAdapter = new IndicesAdapter();
                indicesAdapter.setDailyBeans(dailyBeans);
                response.success(indicesAdapter);
            }
        });
    }

    @Override
    public void getMoonInfo(String location, MoonInfoResponse response) {
        // Today's date on the device clock and default time zone, as eight digits in yyyyMMdd
        // order.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String date = sdf.format(System.currentTimeMillis());
        QWeather.getMoon(App.getContext(), location, date, new QWeather.OnResultMoonListener() {
            @Override
            public void onError(Throwable throwable) {
                response.fail(throwable.toString());
            }

            @Override
            public void onSuccess(MoonBean moonBean) {
                Gson gson = new Gson();
                // Only the first moon-phase entry is kept, together with the day's moonrise and
                // moonset times.
                MoonAdapter.MoonPhaseBean bean = gson.fromJson(gson.toJson(moonBean.getMoonPhaseBeanList().get(0)), MoonAdapter.MoonPhaseBean.class);
                MoonAdapter adapter = new MoonAdapter();
                adapter.setBean(bean);
                adapter.setMoonrise(moonBean.getMoonrise());
                adapter.setMoonset(moonBean.getMoonset());
                response.success(adapter);
            }
        });
    }

    @Override
    public void getDailyWeather(String location, int days, DailyWeatherResponse response) {
        // One listener serves all three forecast lengths.
        QWeather.OnResultWeatherDailyListener listener = new QWeather.OnResultWeatherDailyListener() {
            @Override
            public void onError(Throwable throwable) {
                response.fail(throwable.toString());
            }

            @Override
            public void onSuccess(WeatherDailyBean weatherDailyBean) {
                 List<WeatherDailyBean.DailyBean> dailyBeans = weatherDailyBean.getDaily();
                 Gson gson = new Gson();
                 List<DailyWeatherAdapter.DailyBean> list = gson.fromJson(gson.toJson(dailyBeans),new TypeToken<List<DailyWeatherAdapter.DailyBean>>(){}.getType());
                 DailyWeatherAdapter dailyWeatherAdapter = new DailyWeatherAdapter();
                 dailyWeatherAdapter.setDaily(list);
                response.success(dailyWeatherAdapter);
            }
        };
        // Only 3, 7 and 15 start a request; any other days value returns without calling the SDK
        // or the response.
        if (days == 3) {
            QWeather.getWeather3D(App.getContext(), location, listener);
        } else if (days == 7) {
            QWeather.getWeather7D(App.getContext(), location, listener);
        } else if (days == 15) {
            QWeather.getWeather15D(App.getContext(), location, listener);
        }
    }

    @Override
    public void getCityInfo(String input, CityQueryResponse response) {
            // Looks up at most 20 matches limited to China, with names in simplified Chinese;
            // errors get a fixed prefix before the throwable text.
            QWeather.getGeoCityLookup(App.getContext(),input,Range.CN,20,Lang.ZH_HANS, new QWeather.OnResultGeoListener() {
                @Override
                public void onError(Throwable throwable) {
                    response.fail("搜索城市失败："+throwable.toString());
                }

                @Override
                public void onSuccess(GeoBean geoBean) {
                    // The code is compared by reference with the enum constant Code.OK; any other
                    // code is reported through fail using that code's text.
                    if(Code.OK == geoBean.getCode()){
                        List<GeoBean.LocationBean> locationBeans = geoBean.getLocationBean();
                        Gson gson = new Gson();
                        List<CityAdapter.LocationBean> beans = gson.fromJson(gson.toJson(locationBeans),new TypeToken<List<CityAdapter.LocationBean>>(){}.getType());
                        CityAdapter adapter = new CityAdapter();
                        adapter.setBeans(beans);
                        response.success(adapter);
                    }else {
                        response.fail(geoBean.getCode().getTxt());
                    }
                }
            });
    }
}
