/*
 * Drives the file picker under Robolectric. Before each test, a small tree is made in external
 * storage: Docs holds a folder sub and the files a.txt and b.png, and the root also holds a hidden
 * folder. The picker is started from a MoreToolView with a callback that appends whatever it
 * receives to results, and rows are then clicked by the name they show. JUnit creates a fresh
 * instance for each test, so results starts empty every time, and the whole list is compared after
 * the confirm button.
 */
package breeze.pixel.weather.apps_util.file_select;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import breeze.pixel.weather.AppTest;
import breeze.pixel.weather.R;
import breeze.pixel.weather.moretool.MoreToolView;
import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SelectViewTest extends AppTest {
    private File root, docs;
    /**
     * Holds callback values in arrival order: a path String from onDirectorySelectResult, or a
     * List<File> from onFileSelectResult. The tests compare the whole list, so any extra callback
     * fails them.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void files() throws Exception {
        root = Environment.getExternalStorageDirectory();
        docs = new File(root, "Docs");
        new File(docs, "sub").mkdirs();
        new File(root, ".hidden").mkdirs();
        // createNewFile returns false when the file already exists, so setup also fails if the
        // storage was not fresh.
        assertTrue(new File(docs, "a.txt").createNewFile() && new File(docs, "b.png").createNewFile());
    }

    /**
     * Starts the picker as the app does, with startSelectAction on a running MoreToolView. The
     * intent it starts is taken from the application shadow and used to start SelectView. In these
     * tests, mode 0 selects a directory and mode 1 selects files, with suffix deciding which files
     * can be checked.
     */
    private SelectView open(int mode, String suffix) {
        MoreToolView caller = Host.start(MoreToolView.class, new Intent(app, MoreToolView.class));
        SelectView.startSelectAction(caller, mode, suffix, new SelectView.onSelectActionResult() {
            @Override
            public void onFileSelectResult(List<File> file) {
                results.add(file);
            }

            @Override
            public void onDirectorySelectResult(String dir) {
                results.add(dir);
            }
        });
        // getNextStartedActivity removes the intent it returns, so each picker needs its own call
        // to open.
        return Host.start(SelectView.class, shadowOf(app).getNextStartedActivity());
    }

    /** The row of a file name, as the list shows it. */
    private static View row(SelectView view, String name) {
        // Each row is built fresh through getView(i, null, list), so the lookup does not depend on
        // what the ListView has laid out. The first row whose name text equals name is returned,
        // and a missing name fails the test.
        ListView list = view.findViewById(R.id.viewselectviewListView1);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (((TextView) row.findViewById(R.id.fileitem_filename)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError(name + " not listed");
    }

    /** Mode 0 returns the directory shown; back goes up. */
    @Test
    public void directoryModeReturnsShownDirectory() {
        SelectView view = open(0, null);
        row(view, "Docs").performClick();
        // In directory mode, a file row's end view is INVISIBLE, and a folder row's icon is a
        // BitmapDrawable.
        assertEquals(View.INVISIBLE, row(view, "b.png").findViewById(R.id.fileitem_end_view).getVisibility());
        assertTrue(((ImageView) row(view, "sub").findViewById(R.id.fileitem_icon)).getDrawable() instanceof BitmapDrawable);
        // Back from Docs shows the root again, which is why Docs can be clicked a second time.
        view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        row(view, "Docs").performClick();
        // The confirm button hands back the absolute path of the folder now shown and finishes the
        // picker.
        view.findViewById(R.id.viewselectviewButton1).performClick();
        assertEquals(Collections.singletonList(docs.getAbsolutePath()), results);
        assertTrue(view.isFinishing());
    }

    /**
     * File mode: only files with the suffix are checkable, by box or row; a row shown again for another
     * file keeps the selection; entering a folder clears the selection.
     */
    @Test
    public void fileModeReturnsCheckedFilesWithSuffix() {
        SelectView view = open(1, ".png");
        row(view, "Docs").performClick();
        assertEquals(View.INVISIBLE, row(view, "a.txt").findViewById(R.id.fileitem_end_view).getVisibility());
        // With suffix ".png", only b.png gets a visible check box.
        assertEquals(View.VISIBLE, row(view, "b.png").findViewById(R.id.fileitem_end_view).getVisibility());
        // Clicking the row itself, not only the box, checks b.png.
        row(view, "b.png").performClick();
        row(view, "sub").performClick();
        view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Entering sub and coming back to Docs leaves b.png unchecked.
        assertFalse(((CheckBox) row(view, "b.png").findViewById(R.id.fileitem_end_view)).isChecked());
        // a.txt lacks the suffix, so clicking its row adds nothing.
        row(view, "a.txt").performClick();
        View shown = row(view, "b.png");
        shown.performClick();
        // the list scrolls: b.png's row now shows a.txt (after the folder sub)
        ListView list = view.findViewById(R.id.viewselectviewListView1);
        // Rebinding b.png's old row view to a.txt must not drop b.png, because the selection
        // follows files, not row views.
        list.getAdapter().getView(1, shown, list);
        view.findViewById(R.id.viewselectviewButton1).performClick();
        // The file callback gets exactly one list, holding only b.png.
        assertEquals(Collections.singletonList(Collections.singletonList(new File(docs, "b.png"))), results);
    }
}
