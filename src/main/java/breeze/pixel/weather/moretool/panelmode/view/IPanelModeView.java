/*
 * Contract for the panel screen: battery reading, timer, current weather, theme and text-size
 * styling, task-list updates, cache check, exit.
 */
package breeze.pixel.weather.moretool.panelmode.view;

import breeze.pixel.weather.adapter.weather.WeatherNowAdapter;

public interface IPanelModeView {

    void getSystemBattery();

    void startTimerTask();

    void setData(WeatherNowAdapter.NowBean weatherBean);

    void exit();

    void setStyle(boolean theme,int textSize);

    void vioce();

    void upDateTasks(boolean theme);

    void update();

    void checkCache();
}
