/*
 * Tests the saved-city list. One test goes from the main screen to the list and back, with the
 * tapped city handed to the main screen as an activity result. The other drives each row's
 * long-press menu to copy a city id, delete a row and clear everything. Cities are seeded directly
 * through the MyDatabaseUtils singleton, and rows are picked by position.
 */
package breeze.pixel.weather.cityhistory;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import breeze.pixel.weather.AppTest;
import breeze.pixel.weather.R;
import breeze.pixel.weather.cityhistory.model.MyDatabaseUtils;
import breeze.pixel.weather.cityhistory.view.CityHistory;
import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CityHistoryTest extends AppTest {

    @Test
    public void savedCityTappedIsLoadedByMain() throws Exception {
        Activity main = Host.launchMain();
        // Waits up to 20 s for the main screen to show its first city before another is added.
        assertTrue(Host.waitFor(() -> "北京".equals(Host.text(main, R.id.main_city_name)), 20000));
        MyDatabaseUtils.getInstance(app).addData("上海", "CN101020100");
        main.findViewById(R.id.main_more_city).performClick();
        Intent asked = shadowOf(main).getNextStartedActivity();
        CityHistory history = Host.start(CityHistory.class, asked);
        ListView list = history.findViewById(R.id.morecity_listview);
        // The list shows two rows, and position 1 holds the added city.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        // Tapping sets result code 1. Passing the list's result intent back to main under that
        // code makes main load the added city.
        assertEquals(1, shadowOf(history).getResultCode());
        shadowOf(main).receiveResult(asked, 1, shadowOf(history).getResultIntent());
        assertTrue(Host.waitFor(() -> "上海".equals(Host.text(main, R.id.main_city_name)), 20000));
    }

    private static void longPress(ListView list, int position, int item) {
        // Calls the long-click listener directly with the row at position, then clicks the chosen
        // item of the latest popup menu through its listener and idles.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        Host.idle();
    }

    @Test
    public void longPressCopiesDeletesAndClears() {
        MyDatabaseUtils db = MyDatabaseUtils.getInstance(app);
        db.addData("北京", "CN101010100");
        db.addData("上海", "CN101020100");
        db.addData("广州", "CN101280101");
        CityHistory history = Host.start(CityHistory.class, new Intent(app, CityHistory.class));
        ListView list = history.findViewById(R.id.morecity_listview);
        longPress(list, 1, R.id.menu_citys_copyID);
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Row 1 is the second city added, so its id is copied.
        assertEquals("CN101020100", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        longPress(list, 1, R.id.menu_citys_delete);
        // Deleting row 1 leaves two rows and removes that id from the database.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, db.getAllData().size());
        assertTrue(!db.getIsExiseData("CN101020100"));
        longPress(list, 0, R.id.menu_citys_clear);
        assertEquals(0, db.getAllData().size());
        // Clear empties the database and closes the screen.
        assertTrue(history.isFinishing());
    }
}
