package breeze.pixel.weather.weather_forecast;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import breeze.pixel.weather.AppTest;
import breeze.pixel.weather.R;
import breeze.pixel.weather.weather_forecast.view.ShowForecastView;
import breeze.pixel.weather.weather_forecast.view.WeatherForecastView;
import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WeatherForecastTest extends AppTest {

    @Test
    public void fifteenDaysListedAndTappedDayShown() throws Exception {
        Activity main = Host.launchMain();
        assertTrue(Host.waitFor(() -> "北京".equals(Host.text(main, R.id.main_city_name)), 20000));
        main.findViewById(R.id.main2_forecast).performClick();
        WeatherForecastView forecast = Host.start(WeatherForecastView.class, shadowOf(main).getNextStartedActivity());
        RecyclerView list = forecast.findViewById(R.id.forecast_recyclerview);
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1, 10000));
        assertEquals(15, list.getAdapter().getItemCount());
        String day = ((TextView) list.getChildAt(1).findViewById(R.id.h_item_time)).getText().toString();
        assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.h_item_tem)).getText().toString().matches("-?\\d+~-?\\d+℃"));
        list.getChildAt(1).findViewById(R.id.h_item_background).performClick();
        Intent next = shadowOf(forecast).getNextStartedActivity();
        // the screen is recreated (e.g. rotated) and still shows the day
        ShowForecastView show = Robolectric.buildActivity(ShowForecastView.class, next).setup().recreate().get();
        assertEquals("北京", Host.text(show, R.id.f_city_name));
        assertEquals(day, Host.text(show, R.id.f_city_time));
        assertTrue(Host.text(show, R.id.f_sun_rise).matches(show.getString(R.string.sun_rise) + "\\d\\d:\\d\\d"));
        assertTrue(Host.text(show, R.id.f2_wet).matches(show.getString(R.string.wet) + "\\d+"));
        assertTrue(Host.text(show, R.id.f2_can_see).matches(show.getString(R.string.cansee) + "\\d+"));
    }
}
