/*
 * Drives the earthquake list screen under Robolectric. One test opens the screen from the main
 * screen's drawer, reads the first of five rows, taps it, and checks the detail screen built from
 * the intent that the tap starts. The other test sets the stub.ceic.notable system property and
 * starts the list screen directly, then expects it to keep no adapter. Both tests poll with
 * Host.waitFor because the list fills asynchronously.
 */
package breeze.pixel.weather.earthquake;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import breeze.pixel.weather.AppTest;
import breeze.pixel.weather.R;
import breeze.pixel.weather.earthquake.view.EarthquakeActivity;
import breeze.pixel.weather.earthquake.view.EarthquakeDataActivity;
import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EarthquakeTest extends AppTest {
    @Test
    public void listedQuakeTappedShowsItsDetails() throws Exception {
        Activity main = Host.launchMain();
        EarthquakeActivity quakes = openFromDrawer(main, R.id.menu_earthquake, EarthquakeActivity.class);
        ListView list = quakes.findViewById(R.id.activity_earthquake_viewListView);
        // The adapter is set asynchronously, so the test polls for up to 10000 ms before it counts
        // rows.
        assertTrue(Host.waitFor(() -> list.getAdapter() != null, 10000));
        assertEquals(5, list.getAdapter().getCount());
        // Row 0 is built straight from the adapter with no convertView, so the checks don't depend
        // on the ListView having laid out any children.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2.9级", ((TextView) row.findViewById(R.id.earthquake_level)).getText().toString());
        assertEquals("四川乐山市沙湾区", ((TextView) row.findViewById(R.id.earthquake_title)).getText().toString());
        list.performItemClick(row, 0, 0);
        // This is a one-element array because a lambda may only capture effectively final locals,
        // and it must still hand the started intent out of the wait.
        Intent[] next = new Intent[1];
        assertTrue(Host.waitFor(() -> (next[0] = shadowOf(quakes).getNextStartedActivity()) != null, 10000));
        // Robolectric only records startActivity, so the detail screen is built by hand from
        // exactly the intent the tap passed.
        EarthquakeDataActivity detail = Host.start(EarthquakeDataActivity.class, next[0]);
        assertEquals("2024-06-12 22:18:14", Host.text(detail, R.id.earthquake_time));
        assertEquals("纬度：29.60°", Host.text(detail, R.id.earthquake_situated));
        assertEquals("经度：103.35°", Host.text(detail, R.id.earthquack_longitude));
        assertEquals("深度：15千米", Host.text(detail, R.id.earthquake_deep));
        assertEquals("震级：2.9", Host.text(detail, R.id.earthquake_level));
        assertEquals("四川乐山市沙湾区", Host.text(detail, R.id.earthquake_location));
    }

    @Test
    public void pageWithoutTableLeavesListEmpty() {
        // The property is set before the activity starts, so its first request already sees it.
        System.setProperty("stub.ceic.notable", "true");
        EarthquakeActivity quakes = Host.start(EarthquakeActivity.class, new Intent(app, EarthquakeActivity.class));
        // The list itself is expected not to change, so the test waits for an exception logged
        // under the activity's tag instead of for a view.
        assertTrue(Host.waitFor(() -> ShadowLog.getLogsForTag("EarthquakeActivity").stream()
                .anyMatch(l -> l.throwable instanceof NullPointerException), 10000));
        assertNull(((ListView) quakes.findViewById(R.id.activity_earthquake_viewListView)).getAdapter());
        // The fixed title still shows, so the screen itself was rendered.
        assertEquals("今日地震", Host.text(quakes, R.id.earthquake_bigtitle));
    }
}
