/*
 * Robolectric tests for the panel screen reached from the more-tools screen, driven through its
 * views, shadows and the stub host, with assertions on shown text, stored settings and files.
 * Every test begins with openPanel, which depends on the more-tools layout keeping the panel entry
 * as the second child of its root. The task test counts Timer threads before and after opening the
 * panel, returns the add-task screen's result to the panel by hand, and exits through the confirm
 * dialog before reading the saved cache. The background test chains the pick and crop results the
 * same way, and the crop writes the file the panel then shows.
 */
package breeze.pixel.weather.moretool;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextClock;
import android.widget.TextView;

import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;
import java.util.stream.Collectors;

import breeze.pixel.weather.AppTest;
import breeze.pixel.weather.R;
import breeze.pixel.weather.apps_util.utils.AppToolUtil;
import breeze.pixel.weather.apps_util.utils.appsettings.AppSettings;
import breeze.pixel.weather.moretool.panelmode.PannelAddTaskActivity;
import breeze.pixel.weather.moretool.panelmode.view.PanelModeView;
import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PanelModeTest extends AppTest {

    /**
     * Starts MoreToolView with an explicit component, clicks the second child of its first content
     * child, and starts the activity that click recorded. If that layout order changes, the click
     * lands on another entry and the started activity is not the panel.
     */
    private PanelModeView openPanel() {
        MoreToolView more = Host.start(MoreToolView.class, new Intent().setClassName("breeze.pixel.weather", MoreToolView.class.getName()));
        ((ViewGroup) ((ViewGroup) more.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        return Host.start(PanelModeView.class, shadowOf(app).getNextStartedActivity());
    }

    /**
     * Clicks the given button in the most recently shown dialog, then idles so the button's work
     * has run before the caller's next assertion.
     */
    private static void dialogButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        Host.idle();
    }

    /**
     * java.util.Timer names its thread "Timer-" followed by a number, so this set holds the live
     * timer threads; the task test subtracts the set taken before opening from the one taken after
     * to count the timers the panel started.
     */
    private static Set<Thread> timers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    /**
     * Reads the text of the task row at the given position, so the assertions can check order
     * after rows move.
     */
    private static String taskText(LinearLayout tasks, int row) {
        return ((TextView) tasks.getChildAt(row).findViewById(R.id.panel_task_text)).getText().toString();
    }

    /** More tools -> panel: weather of the default city, date, week, battery, volume, theme toggle stored. */
    @Test
    public void panelShowsWeatherBatteryVolumeAndTheme() {
        PanelModeView panel = openPanel();
        // Weather arrives asynchronously and its value varies, so the test waits for any whole
        // number, optionally negative, followed by ℃ instead of a fixed value.
        assertTrue(Host.waitFor(() -> Host.text(panel, R.id.panel_style_tem).matches("-?\\d+℃"), 20000));
        assertEquals("北京", Host.text(panel, R.id.panel_style_cityname));
        assertEquals(AppToolUtil.getSimpleDate("yyyy年MM月dd日"), Host.text(panel, R.id.panel_style_date));
        assertEquals(AppToolUtil.getDayInWeek(), Host.text(panel, R.id.panel_style_week));

        // Sets the shadow battery capacity to 77 and broadcasts ACTION_BATTERY_CHANGED so the
        // panel's receiver reads it; idling delivers the broadcast before "77%" is checked.
        shadowOf((BatteryManager) panel.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 77);
        panel.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        Host.idle();
        assertEquals("77%", Host.text(panel, R.id.panel_battery_value_tv));

        ((SeekBar) panel.findViewById(R.id.panel_change_voice)).setProgress(3);
        // Moving the seek bar to 3 is expected to set the music stream volume to 3 and show "3" as
        // text.
        assertEquals(3, ((AudioManager) panel.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("3", Host.text(panel, R.id.panel_style_voice_text));

        // This entry toggles the theme; afterwards the stored panel theme reads true and the clock
        // text turns white.
        panel.findViewById(R.id.panel_style_default_text4).performClick();
        assertTrue(AppSettings.getInstance(app).getPanelTheme());
        assertEquals(Color.WHITE, ((TextClock) panel.findViewById(R.id.panel_style_clock)).getCurrentTextColor());
    }

    /** Tasks: auto-save off starts only the hourly timer; empty input -> toast; one per line; check strikes and moves to the end; long press deletes; exit saves; restore next time. */
    @Test
    public void tasksAddCheckDeleteSaveAndRestore() {
        // commit writes the preference synchronously, so auto-save is already off when the panel
        // reads it on start.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("auto_save_task", false).commit();
        Set<Thread> before = timers();
        PanelModeView panel = openPanel();
        Set<Thread> started = timers();
        started.removeAll(before);
        // With auto-save off, exactly one new Timer thread must appear, the hourly one.
        assertEquals(1, started.size());
        LinearLayout tasks = panel.findViewById(R.id.panel_style_tasks);
        // This entry starts the add-task screen for a result, which is captured on the next line.
        panel.findViewById(R.id.panel_style_default_text3).performClick();
        ShadowActivity.IntentForResult add = shadowOf(panel).getNextStartedActivityForResult();
        PannelAddTaskActivity input = Host.start(PannelAddTaskActivity.class, add.intent);
        // The save button has no id lookup here; it is the third child of the screen's root
        // layout.
        TextView save = (TextView) ((ViewGroup) ((ViewGroup) input.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
        save.performClick();
        Host.idle();
        // Saving empty input must show the toast and leave the screen open.
        assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
        assertFalse(input.isFinishing());
        ((EditText) input.findViewById(R.id.panel_addtask_edit)).setText("a\nb\nc");
        save.performClick();
        // The input screen's result code and intent are handed back to the panel explicitly; only
        // then are the rows added, one for each line of "a\nb\nc", giving 3.
        shadowOf(panel).receiveResult(add.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        assertEquals(3, tasks.getChildCount());

        ((CheckBox) tasks.getChildAt(0).findViewById(R.id.panel_task_check_box)).setChecked(true);
        assertEquals("b", taskText(tasks, 0));
        assertEquals("a", taskText(tasks, 2));
        Spanned done = (Spanned) ((TextView) tasks.getChildAt(2).findViewById(R.id.panel_task_text)).getText();
        assertEquals(1, done.getSpans(0, 1, StrikethroughSpan.class).length);
        // A long press on row 0, now "b", deletes it and leaves c and a.
        tasks.getChildAt(0).findViewById(R.id.panel_task_bg).performLongClick();
        assertEquals(2, tasks.getChildCount());

        // The exit entry asks for confirmation; after the positive button the panel finishes and
        // the saved JSON cache holds "c" and "a" but not the deleted "b".
        panel.findViewById(R.id.panel_style_default_text6).performClick();
        dialogButton(R.id.dialog_positive_button);
        assertTrue(panel.isFinishing());
        String cache = AppSettings.getInstance(app).getTaskCache();
        assertTrue(cache, cache.contains("\"c\"") && cache.contains("\"a\"") && !cache.contains("\"b\""));

        // A new panel offers to restore the saved tasks; accepting restores both rows with "c"
        // first and clears the cache to an empty string.
        PanelModeView again = Host.start(PanelModeView.class, new Intent(app, PanelModeView.class));
        dialogButton(R.id.dialog_positive_button);
        LinearLayout restored = again.findViewById(R.id.panel_style_tasks);
        assertEquals(2, restored.getChildCount());
        assertEquals("c", taskText(restored, 0));
        assertEquals("", AppSettings.getInstance(app).getTaskCache());
    }

    /** Background: pick -> crop to the panel picture, shown once the crop returns and on the next style; reset deletes it. */
    @Test
    public void backgroundPickAndReset() throws Exception {
        // Write permission is granted before picking, since the picked picture is copied out to
        // storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An 80 by 80 PNG in the cache directory serves as the picked picture.
        File picture = new File(app.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PanelModeView panel = openPanel();
        // This entry with the positive dialog button starts an ACTION_GET_CONTENT pick for a
        // result.
        panel.findViewById(R.id.panel_style_default_text7).performClick();
        dialogButton(R.id.dialog_positive_button);
        ShadowActivity.IntentForResult get = shadowOf(panel).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, get.intent.getAction());
        // Returning RESULT_OK with the picture's file Uri makes the panel start the crop screen
        // next.
        shadowOf(panel).receiveResult(get.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(panel).getNextStartedActivityForResult();
        // Starting the crop screen writes the panel background file, which must be non-empty
        // before its result is passed back.
        UCropActivity cropper = Host.start(UCropActivity.class, crop.intent);
        File background = new File(AppToolUtil.getPanelModeBackgroundPic(app));
        assertTrue(background.length() > 0);
        shadowOf(panel).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // After the crop result the background is a bitmap, and it stays one after the theme
        // toggle redraws the style.
        assertTrue(panel.findViewById(R.id.panel_style_background).getBackground() instanceof BitmapDrawable);
        panel.findViewById(R.id.panel_style_default_text4).performClick();
        assertTrue(panel.findViewById(R.id.panel_style_background).getBackground() instanceof BitmapDrawable);

        // The same entry with the negative button resets: the picture file is deleted and the
        // background goes back to a plain colour.
        panel.findViewById(R.id.panel_style_default_text7).performClick();
        dialogButton(R.id.dialog_negative_button);
        assertFalse(background.exists());
        assertTrue(panel.findViewById(R.id.panel_style_background).getBackground() instanceof ColorDrawable);
    }
}
