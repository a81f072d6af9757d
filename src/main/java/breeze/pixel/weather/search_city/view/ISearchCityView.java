/*
 * Screen contract for city search: switching among list, empty and loading panels, searching, and
 * showing results.
 */
package breeze.pixel.weather.search_city.view;

import breeze.pixel.weather.adapter.weather.CityAdapter;

public interface ISearchCityView {
    //展示ListView
    void turnToListView();
    //展示"没有内容"
    void turnToNoThings(String why);
    //展示“加载界面”
    void turnToLoading();
    //搜索城市
    void searchCity(String keyword);
    //显示搜索结果
    void setResultData(CityAdapter adapter);
}
