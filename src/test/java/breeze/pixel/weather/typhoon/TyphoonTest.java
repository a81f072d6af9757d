package breeze.pixel.weather.typhoon;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

import breeze.pixel.weather.AppTest;
import breeze.pixel.weather.R;
import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TyphoonTest extends AppTest {
    @Test
    public void typhoonPageShown() throws Exception {
        Activity main = Host.launchMain();
        TyphoonInfoActivity typhoon = openFromDrawer(main, R.id.menu_typhoon, TyphoonInfoActivity.class);
        LinearLayout things = typhoon.findViewById(R.id.typhoon_things);
        assertTrue(Host.waitFor(() -> things.getChildCount() == 6, 10000));
        assertEquals("2024年第3号台风“山竹”", Host.text(typhoon, R.id.typhoon_name));
        assertEquals("开始时间：2024-07-20 08:00", Host.text(typhoon, R.id.typhoon_start));
        assertEquals("结束时间：2024-07-27 14:00", Host.text(typhoon, R.id.typhoon_end));
        assertEquals("生命史：7天6小时", Host.text(typhoon, R.id.typhoon_life));
        TextView time = things.getChildAt(3).findViewById(R.id.typhoon_thing_time);
        TextView thing = things.getChildAt(3).findViewById(R.id.typhoon_thing);
        assertEquals("07-24 23:50", time.getText().toString().trim());
        assertEquals("在台湾宜兰沿海登陆", thing.getText().toString());
    }

    @Test
    public void failedFetchShowsFailure() {
        System.setProperty("stub.typhoon.fail", "true");
        TyphoonInfoActivity typhoon = Host.start(TyphoonInfoActivity.class, new Intent(app, TyphoonInfoActivity.class));
        assertTrue(Host.waitFor(() -> "获取失败！".equals(Host.text(typhoon, R.id.typhoon_status)), 10000));
        assertEquals(0, ((LinearLayout) typhoon.findViewById(R.id.typhoon_things)).getChildCount());
    }
}
