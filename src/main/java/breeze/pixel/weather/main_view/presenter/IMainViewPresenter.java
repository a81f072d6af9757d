/*
 * Contract between the main weather screen and its presenter. It covers fetching city, air,
 * lifestyle, warning, hourly, current and moon data for a location string, resolving the device
 * location, choosing backgrounds, fading the toolbar on scroll, sizing the main layouts,
 * registering launcher shortcuts, checking notifications and loading the announcement.
 */
package breeze.pixel.weather.main_view.presenter;

import android.location.Location;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import breeze.pixel.weather.apps_util.utils.appsettings.AppSettings;
import breeze.pixel.weather.apps_util.views.mtextview.MTextView;

public interface IMainViewPresenter {
    void setBingPic(ImageView imageView);
    void getCityInfo(String location);
    void getAirQuality(String location);
    void getLifeStyle(String location);
    void getWeatherWarning(String location);
    void getHourlyWeather(String location);
    void getCurrentWeather(String location);
    void setMainBackground(ImageView imageview,ImageView drawerBackground);
    void getCityInfoByLocation();
    void initToolbarStyle(MTextView toolbar, LinearLayout toolbarContainer, ScrollView scrollView);
    void initLayoutWidget(ImageView bingImageView,LinearLayout mainWeather,LinearLayout weatherInfoLayout);
    void getLocation(Location location);
    void initShortCut();
    boolean checkNotificationIsEnabled();
    void getMoonInfo(String location);
    void getAnnouncement(AppSettings settings);
}
