/*
 * Tests the picture picker started from MoreToolView through SelectPictureUtils.startSelect, whose
 * callback here collects the returned paths. Four empty files are made under the public Pictures
 * and DCIM directories; only trip/a.png and c.jpg should be listed, since .thumbs is a hidden
 * folder and note.txt is not an image, so the adapter holds 2 items. The grid must use 3 columns,
 * and tapping position 1 passes the DCIM file's absolute path to the callback and closes the
 * picker.
 */
package breeze.pixel.weather.selectpicture;

import android.content.Intent;
import android.os.Environment;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import breeze.pixel.weather.AppTest;
import breeze.pixel.weather.R;
import breeze.pixel.weather.moretool.MoreToolView;
import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SelectPictureTest extends AppTest {

    /** .png/.jpg under Pictures (hidden folders skipped) and DCIM in a 3-column grid; a tap returns the path. */
    @Test
    public void tappedPictureIsReturned() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        new File(pictures, "trip").mkdirs();
        new File(pictures, ".thumbs").mkdirs();
        dcim.mkdirs();
        for (File f : new File[]{new File(pictures, "trip/a.png"), new File(pictures, ".thumbs/t.png"),
                new File(pictures, "note.txt"), new File(dcim, "c.jpg")}) {
            // createNewFile returns false if the file already exists, so the assertion also
            // guarantees a fresh set of files.
            assertTrue(f.createNewFile());
        }
        List<String> picked = new ArrayList<>();
        MoreToolView caller = Host.start(MoreToolView.class, new Intent(app, MoreToolView.class));
        SelectPictureUtils.startSelect(caller, picked::add);
        SelectPictureUtils select = Host.start(SelectPictureUtils.class, shadowOf(app).getNextStartedActivity());
        RecyclerView grid = select.findViewById(R.id.select_picture_recycler);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, grid.getAdapter().getItemCount());
        // Position 1 is expected to be c.jpg, so the Pictures entries come before the DCIM ones.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(new File(dcim, "c.jpg").getAbsolutePath(), picked.get(0));
        assertTrue(select.isFinishing());
    }
}
