package breeze.pixel.weather.moretool.panelmode.view;

import breeze.pixel.weather.adapter.weather.WeatherNowAdapter;

/**
 * Contract for the panel mode screen: battery, timer, weather, style, voice and task list updates.
 */
public interface IPanelModeView {

    void getSystemBattery();

    void startTimerTask();

    void setData(WeatherNowAdapter.NowBean weatherBean);

    void exit();

    void setStyle(boolean hideIcon,int backGroundStyle);

    void vioce();

    void upDateTasks(boolean isDelete);

    void update();

    void checkCache();
}
