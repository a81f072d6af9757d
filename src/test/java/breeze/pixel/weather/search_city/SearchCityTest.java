/*
 * Tests the city search screen, both reached from the main screen's navigation menu and started
 * alone. The helper search fills the keyword field and calls the screen's search method directly
 * with a null view, and list looks up the result list. The first test carries the picked city back
 * to main through result code 1 and receiveResult, after which main reloads the weather for that
 * city. The second covers the empty keyword, a keyword with no match, and a failing weather
 * service.
 */
package breeze.pixel.weather.search_city;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import breeze.pixel.weather.AppTest;
import breeze.pixel.weather.R;
import breeze.pixel.weather.search_city.view.SearchCityView;
import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchCityTest extends AppTest {
    private static void search(SearchCityView view, String keyword) {
        ((EditText) view.findViewById(R.id.activitycitysearchEditText1)).setText(keyword);
        view.search(null);
    }

    private static ListView list(Activity view) {
        return view.findViewById(R.id.view_listview_listview);
    }

    @Test
    public void pickedCityIsLoadedByMain() throws Exception {
        Activity main = Host.launchMain();
        assertTrue(Host.waitFor(() -> "北京".equals(Host.text(main, R.id.main_city_name)), 20000));
        NavigationView nav = main.findViewById(R.id.main_navigationView);
        nav.getMenu().performIdentifierAction(R.id.menu_change_city, 0);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        SearchCityView search = Host.start(SearchCityView.class, asked.intent);
        search(search, "广东");
        // The list or its adapter may still be null until the search answers, so both are checked
        // inside the wait.
        assertTrue(Host.waitFor(() -> list(search) != null && list(search).getAdapter() != null, 10000));
        ListView list = list(search);
        // The keyword "广东" yields two rows; row 1 reads city, city and province joined by dashes.
        assertEquals(2, list.getAdapter().getCount());
        TextView row = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.city_select_view_name);
        assertEquals("深圳-深圳-广东省", row.getText().toString());
        // Clicking position 1 sets result code 1 and finishes the search screen.
        list.performItemClick(null, 1, 1);
        assertEquals(1, shadowOf(search).getResultCode());
        assertTrue(search.isFinishing());
        // The result goes back to main with code 1, which then loads the picked city and shows its
        // city ID.
        shadowOf(main).receiveResult(asked.intent, 1, shadowOf(search).getResultIntent());
        assertTrue(Host.waitFor(() -> "深圳".equals(Host.text(main, R.id.main_city_name)), 20000));
        assertEquals("城市ID:CN101280601", Host.text(main, R.id.main_city_id));
    }

    @Test
    public void emptyKeywordNoResultAndFailure() {
        SearchCityView search = Host.start(SearchCityView.class, new Intent(app, SearchCityView.class));
        // Searching with the field empty only shows the prompt toast.
        search.search(null);
        Host.idle();
        assertEquals("请输入城市名称", ShadowToast.getTextOfLatestToast());
        search(search, "火星");
        assertTrue(Host.waitFor(() -> "查询的地区不存在".equals(Host.text(search, R.id.view_none_textview)), 10000));
        // With this property set, the next search is expected to fail, and the empty view's text
        // starts with the failure prefix.
        System.setProperty("stub.qweather.down", "true");
        search(search, "上海");
        assertTrue(Host.waitFor(() -> String.valueOf(Host.text(search, R.id.view_none_textview)).startsWith("搜索城市失败："), 10000));
    }
}
