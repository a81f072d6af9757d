/*
 * Lists a city's daily forecasts and opens the detail screen for the day the user taps. onCreate
 * inflates the layout, then init sets up the toolbar and finds the RecyclerView, then initData
 * asks a presenter for the forecast using the "cityID" extra. init has to run first, because
 * setListData writes into the recyclerView field that init assigns. When the presenter delivers
 * the list, setListData installs a layout manager, an adapter, a divider and a tap handler.
 */
package breeze.pixel.weather.weather_forecast.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import breeze.pixel.weather.BaseView;
import breeze.pixel.weather.R;
import breeze.pixel.weather.adapter.weather.DailyWeatherAdapter;
import breeze.pixel.weather.apps_util.views.mtoolbar.MToolbar;
import breeze.pixel.weather.weather_forecast.model.ForecastAdapter;
import breeze.pixel.weather.weather_forecast.presenter.WeatherForecastPresenter;

import java.util.List;

public class WeatherForecastView extends BaseView implements IWeatherForecastView {
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_forecast_view);
        init();
        initData();
    }

    @Override
    public void init() {

        ToolBarOnClick click = new ToolBarOnClick();

        MToolbar toolbar = find(R.id.forecast_toolbar);
        toolbar.setNavigation(R.mipmap.icon_back, click);
        // The city name extra becomes the toolbar subtitle and is later forwarded to the detail
        // screen.
        toolbar.setSubTitle(getIntent().getStringExtra("cityName"));
        recyclerView = find(R.id.forecast_recyclerview);
    }

    /**
     * Handles only the toolbar's navigation image. A click from any other view id throws
     * IllegalStateException instead of being ignored.
     */
    class ToolBarOnClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (view.getId() != R.id.viewtoolbar_img_negative) {
                throw new IllegalStateException("Unexpected value: " + view.getId());
            }
            //返回
            finish();
        }
    }

    @Override
    public void initData() {
        String cityID = getIntent().getStringExtra("cityID");
        // The presenter is not stored, and it reaches this screen only through the view reference
        // it is given.
        new WeatherForecastPresenter(this,this).getWeatherForecast(cityID);
    }

    @Override
    public void setListData(List<DailyWeatherAdapter.DailyBean> list) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        ForecastAdapter adapter = new ForecastAdapter(this, list);
        recyclerView.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListenr(new ForecastAdapter.onItemClickListner() {
            @Override
            public void onItemClick(DailyWeatherAdapter.DailyBean bean) {
                // The bean is placed in ShowForecastView's static slot before startActivity,
                // because that screen reads it in its own onCreate and the Intent carries only the
                // city name.
                ShowForecastView.setData(bean);
                startActivity(new Intent(WeatherForecastView.this, ShowForecastView.class)
                .putExtra("cityName",getIntent().getStringExtra("cityName")));
            }
        });
    }
}
