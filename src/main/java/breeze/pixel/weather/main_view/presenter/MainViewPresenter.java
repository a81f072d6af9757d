/*
 * Presenter for the main weather screen. Most data methods pass a location string to the shared
 * IAppWeatherHelper and hand a successful adapter to the matching MainView setter, while failures
 * are ignored. getCityInfoByLocation picks the most accurate last known fix or the default city
 * code. getLocation turns a fix into a "longitude,latitude" query, and getCityInfo resolves it
 * through QWeather into a GeoBean for the view. Bitmap work runs on BaseView.getExec() and returns
 * to the UI thread through View.post.
 */
package breeze.pixel.weather.main_view.presenter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Icon;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import breeze.pixel.weather.BaseView;
import breeze.pixel.weather.R;
import breeze.pixel.weather.adapter.AppWeatherManager;
import breeze.pixel.weather.adapter.IAppWeatherHelper;
import breeze.pixel.weather.adapter.weather.AirNowAdapter;
import breeze.pixel.weather.adapter.weather.HourlyAdapter;
import breeze.pixel.weather.adapter.weather.IndicesAdapter;
import breeze.pixel.weather.adapter.weather.MoonAdapter;
import breeze.pixel.weather.adapter.weather.WarnAdapter;
import breeze.pixel.weather.adapter.weather.WeatherNowAdapter;
import breeze.pixel.weather.apps_util.utils.AppToolUtil;
import breeze.pixel.weather.apps_util.utils.appsettings.AppSettings;
import breeze.pixel.weather.apps_util.views.mtextview.MTextView;
import breeze.pixel.weather.earthquake.view.EarthquakeActivity;
import breeze.pixel.weather.main_view.model.HeWeatherErrorCode;
import breeze.pixel.weather.main_view.view.MainView;
import breeze.pixel.weather.moretool.panelmode.view.PanelModeView;
import breeze.pixel.weather.typhoon.TyphoonInfoActivity;

import brz.breeze.app_utils.BAppUtils;
import brz.breeze.tool_utils.Blog;
import brz.breeze.web_utils.BWebUtils;

import com.qweather.sdk.bean.base.Code;
import com.qweather.sdk.bean.base.Lang;
import com.qweather.sdk.bean.base.Range;
import com.qweather.sdk.bean.geo.GeoBean;
import com.qweather.sdk.view.QWeather;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainViewPresenter implements IMainViewPresenter {
    /**
     * Assigned by getLastLocation and set back to null once getLocation receives a fix.
     */
    private LocationManager manager;
    private LocationListener listener;
    /**
     * Obtained once from AppWeatherManager in the constructor, and used by every weather-data
     * request.
     */
    private final IAppWeatherHelper helper;
    private final Context mContext;
    private final MainView view;
    private final AppSettings mAppsettings;
    public static final String TAG="MainViewPresenter";
    @Override
    public void getCityInfo(String location) {
        // Asks for at most one match (count 1) within China, with names in simplified Chinese. The
        // location may be a city code or the "longitude,latitude" string built by getLocation.
        QWeather.getGeoCityLookup(mContext, location, Range.CN, 1, Lang.ZH_HANS, new QWeather.OnResultGeoListener() {
            @Override
            public void onError(Throwable throwable) {
                Blog.e(TAG,"获取城市数据失败："+throwable.toString());
            }

            @Override
            public void onSuccess(GeoBean geoBean) {
                // On a non-OK code, the user sees the raw code, while the log gets
                // HeWeatherErrorCode's text for the code's string form, which is empty when no
                // case matches.
                if (Code.OK == geoBean.getCode()) {
                    view.setCityDataInfo(geoBean);
                } else {
                    view.toast("获取城市信息失败："+geoBean.getCode());
                    Blog.e(TAG,"获取城市信息失败："+HeWeatherErrorCode.getError(String.valueOf(geoBean.getCode())));
                }
            }
        });
    }

    @Override
    public void getAirQuality(String location) {
        // Only success reaches the view; fail is empty, so on an error the air-quality section
        // keeps whatever it showed before.
        helper.getAirQuality(location, new IAppWeatherHelper.AirQualityResponse() {
            @Override
            public void success(AirNowAdapter adapter) {
                view.setAirNowData(adapter);
            }

            @Override
            public void fail(String message) {

            }
        });
    }

    @Override
    public void getLifeStyle(String location) {
        helper.getIndices(location, new IAppWeatherHelper.IndicesResponse() {
            @Override
            public void success(IndicesAdapter adapter) {
                view.setLifeStyleData(adapter);
            }

            @Override
            public void fail(String message) {

            }
        });
    }

    @Override
    public void getWeatherWarning(String location) {
        helper.getWeatherWarn(location, new IAppWeatherHelper.WeatherWarnResponse() {
            @Override
            public void success(WarnAdapter adapter) {
                view.setWeatherWarning(adapter);
            }

            @Override
            public void fail(String message) {

            }
        });
    }

    @Override
    public void getHourlyWeather(String location) {
        helper.getHourlyWeather(location, new IAppWeatherHelper.HourlyWeatherResponse() {
            @Override
            public void success(HourlyAdapter adapter) {
                view.setHourlyWeatherData(adapter);
            }

            @Override
            public void fail(String message) {

            }
        });
    }

    @Override
    public void setBingPic(ImageView imageView) {
        // The fetch runs on the background executor, and the bitmap is applied through post
        // because views may only be changed on the UI thread.
        BaseView.getExec().execute(()->{
            Bitmap bitmap= AppToolUtil.getBingPic(mContext);
            imageView.post(()->imageView.setImageBitmap(bitmap));
        });
    }
    public MainViewPresenter(MainView view){
        // Keeps the application context rather than the activity, and takes the AppSettings
        // singleton for background-mode choices.
        mContext=view.getApplicationContext();
        this.view=view;
        mAppsettings=AppSettings.getInstance(mContext);
        helper=AppWeatherManager.getHelper();
    }

    @Override
    public void getCityInfoByLocation(){
        // Either the fine or the coarse permission is enough to try the last known location.
        // Without a permission, or without a fix, it falls back to the default city code from the
        // view's settings.
        if (ActivityCompat.checkSelfPermission(view.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(view.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location location = getLastLocation();//获取历史位置信息
            if (location != null) {
                getLocation(location);//by Coordinate
            }else{
               getCityInfo(view.sets.getDefaultCityCode());
            }
        } else {
            getCityInfo(view.sets.getDefaultCityCode());
        }
    }
    /**
     * Scans the enabled providers and keeps the fix with the smallest accuracy radius. For
     * example, gps at 12 m beats network at 40 m. It returns null when no provider has a fix. The
     * caller has already checked the location permission this lookup needs.
     */
    private Location getLastLocation(){
        manager = (LocationManager) view.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        Location  bestLocation = null;
        List<String> providers = manager.getProviders(true);
        for(String provider : providers){
            Location  location =  manager.getLastKnownLocation(provider);
            if(location != null){
                //取精度最高的位置作为历史位置信息
                if(bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy()){
                    bestLocation = location;
                }
            }
        }
        return bestLocation;
    }
    @Override
    public void getLocation(Location location){
        if(location!=null){
            double latitude=location.getLatitude();
            double longitude=location.getLongitude();
            // Longitude comes first. A fix at latitude 39.9 and longitude 116.4 becomes the query
            // "116.4,39.9".
            getCityInfo(longitude+","+latitude);
            // Drops the references after a fix has been used, so the next getLastLocation call
            // creates them again.
            if(manager!=null) {
                manager = null;
            }
            if(listener!=null) {
                listener = null;
            }
        }else{
            // A null fix is reported with a toast and then falls back to the default city, so the
            // screen still loads data.
            view.toast("获取定位失败");
            getCityInfo(view.sets.getDefaultCityCode());
        }
    }

    @Override
    public void initToolbarStyle(MTextView toolbar, LinearLayout toolbarContainer, ScrollView scrollView) {
        // Starts fully transparent, matching the state the listener sets at scroll position 0.
        toolbarContainer.setBackgroundColor(Color.argb(0,0,0,0));
        toolbar.setTextColor(Color.argb(0, 255, 255, 255));
        // Between 1 and 510 px the alpha is scrollY/2, so 200 px gives alpha 100 and 510 px gives
        // 255. Beyond 510 px it stays at full opacity, and at 0 px or less it is fully
        // transparent.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            int sy=scrollView.getScrollY();
            if(sy<=0){
                toolbarContainer.setBackgroundColor(Color.argb(0,0,0,0));
                toolbar.setTextColor(Color.argb(0,255,255,255));
            }else if(sy<=510){
                int alpha=sy/2;
                toolbarContainer.setBackgroundColor(Color.argb(alpha,0,151,136));
                toolbar.setTextColor(Color.argb(alpha,255,255,255));
            }else{
                toolbarContainer.setBackgroundColor(Color.argb(255,0,151,136));
                toolbar.setTextColor(Color.argb(255,255,255,255));
            }
        });
    }

    @Override
    public void initLayoutWidget(ImageView bingImageView, LinearLayout mainWeather, LinearLayout weatherInfoLayout) {
        // getRealSize measures the whole display, including system bars. The three views are then
        // given one shared LayoutParams instance taken from mainWeather, with its height set to
        // that full height.
        WindowManager wm= (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display=wm.getDefaultDisplay();
        Point size=new Point();
        display.getRealSize(size);
        ViewGroup.LayoutParams lp=mainWeather.getLayoutParams();
        lp.height= size.y;
        bingImageView.setLayoutParams(lp);
        mainWeather.setLayoutParams(lp);
        weatherInfoLayout.setLayoutParams(lp);
    }

    @Override
    public void initShortCut() {
        // Dynamic shortcuts are published only on Android O and later. Any exception while
        // building them is logged and skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                ShortcutManager shortcutManager= (ShortcutManager) mContext.getSystemService(Context.SHORTCUT_SERVICE);
                List<ShortcutInfo> shortcutInfo=new ArrayList<>();
                Intent earthquake = new Intent(mContext, EarthquakeActivity.class);
                earthquake.setAction(Intent.ACTION_VIEW);
                // The id "earthquake" identifies this shortcut to ShortcutManager, and each of the
                // three shortcuts uses a distinct id.
                ShortcutInfo info =new ShortcutInfo.Builder(mContext, "earthquake")
                        .setShortLabel("地震信息")
                        .setLongLabel("地震信息")
                        .setIcon(Icon.createWithResource(mContext,R.mipmap.icon_earthquake))
                        .setIntent(earthquake)
                        .build();
                shortcutInfo.add(info);
                Intent typhoon = new Intent(mContext, TyphoonInfoActivity.class);
                typhoon.setAction(Intent.ACTION_VIEW);
                ShortcutInfo info2 =new ShortcutInfo.Builder(mContext, "typhoon")
                        .setShortLabel("台风信息")
                        .setLongLabel("台风信息")
                        .setIcon(Icon.createWithResource(mContext,R.mipmap.icon_typhoon))
                        .setIntent(typhoon)
                        .build();
                shortcutInfo.add(info2);
                Intent panel = new Intent(mContext, PanelModeView.class);
                panel.setAction(Intent.ACTION_VIEW);
                ShortcutInfo info3 =new ShortcutInfo.Builder(mContext, "panel")
                        .setShortLabel("面板模式")
                        .setLongLabel("面板模式")
                        .setIcon(Icon.createWithResource(mContext,R.mipmap.icon_panel))
                        .setIntent(panel)
                        .build();
                shortcutInfo.add(info3);
                // Replaces any dynamic shortcuts published earlier with these three, so repeated
                // calls do not add duplicates.
                shortcutManager.setDynamicShortcuts(shortcutInfo);
            }catch (Exception e){
                Blog.e(TAG,e.toString());
            }
        }
    }

    @Override
    public boolean checkNotificationIsEnabled() {
        // Returns false when the check itself throws.
        boolean notiIsOpen=false;
        try{
            notiIsOpen = NotificationManagerCompat.from(view).areNotificationsEnabled();
        }catch (Exception ignored){

        }
        return notiIsOpen;
    }

    @Override
    public void getMoonInfo(String location) {
        helper.getMoonInfo(location, new IAppWeatherHelper.MoonInfoResponse() {
            @Override
            public void success(MoonAdapter adapter) {
                view.setMoonInfo(adapter);
            }

            @Override
            public void fail(String message) {

            }
        });
    }

    @Override
    public void getAnnouncement(AppSettings settings) {
        // Fetches the announcement text off the UI thread. It shows the text only when it differs,
        // ignoring case, from the stored announcement. Any network or parse error is printed and
        // the announcement is skipped.
        BAppUtils.execute(()->{
            try {
                String url="http://www.weather-notice.example/pixelweather/annotation.txt";
                String result=BWebUtils.getWebData(url,null,null);
                if(!settings.getAnnouncement().equalsIgnoreCase(result)) {
                    view.showAnnotation(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void getCurrentWeather(String location) {
        // As with the other helper calls, fail is empty, so the current-weather section is only
        // updated on success.
        helper.getWeatherNow(location, new IAppWeatherHelper.NowWeatherResponse() {
            @Override
            public void success(WeatherNowAdapter adapter) {
                view.setWeatherNow(adapter);
            }

            @Override
            public void fail(String message) {

            }
        });
    }

    @Override
    public void setMainBackground(ImageView imageview, ImageView drawerBackground) {
        // Mode 0 loads one Bing picture and applies it to both views. Mode 1 uses the saved custom
        // images and falls back to the Bing picture separately for each missing file. Any other
        // mode leaves both views unchanged.
        switch(mAppsettings.getBackgroundModeType()){
            case 0:
                // A single fetch feeds both the main and the drawer background.
                BaseView.getExec().execute(()-> {
                    Bitmap bitmap = AppToolUtil.getBingPic(mContext);
                        imageview.post(()->{
                            imageview.setImageBitmap(bitmap);
                            drawerBackground.setImageBitmap(bitmap);
                        });
                });
                break;
            case 1:
                try {
                    String pic=AppToolUtil.getMainBackgroundPic(view);
                    String drawerPic=AppToolUtil.getDrawerBackgroundPic(view);
                    if(new File(pic).exists()){
                        imageview.setImageBitmap(BitmapFactory.decodeFile(pic));
                    }else{
                        setBingPic(imageview);
                    }
                    if(new File(drawerPic).exists()){
                        drawerBackground.setImageBitmap(BitmapFactory.decodeFile(drawerPic));
                    }else{
                        setBingPic(drawerBackground);
                    }
                }catch(Exception e){
                    view.toast("使用壁纸失败"+e.toString());
                    mAppsettings.setBackgroundModeType(0);
                    setMainBackground(imageview,drawerBackground);
                }
                break;
        }
    }
}
