/*
 * Tests the settings screen reached from the main screen's drawer, and provides static helpers
 * that SubScreensTest reuses. Preferences are reached by key through the PreferenceFragmentCompat
 * in R.id.settings. Entries that open a sub-screen are found by searching the preference tree for
 * an intent whose target class has a given simple name. Tests click preferences directly and read
 * results back from the AppSettings singleton, toasts, dialogs, sent broadcasts or started
 * intents.
 */
package breeze.pixel.weather.apps_util.utils.appsettings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.qweather.sdk.view.HeConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;

import breeze.pixel.weather.AppTest;
import breeze.pixel.weather.R;
import breeze.pixel.weather.apps_util.utils.AppToolUtil;
import breeze.pixel.weather.main_view.view.MainView;
import stubserver.Host;
import top.defaults.colorpicker.ColorPickerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, reached from the main screen's drawer. */
public class SettingsViewTest extends AppTest {
    /**
     * Simple names of the activities the settings entries must start; each one must be found by
     * entry and must resolve in the package manager.
     */
    static final String[] ENTRIES = {"DiyBackgroundPicView", "BrightnessView", "ChangeWeatherIcon", "SetTextStyleView",
            "SettingsCardView", "ChangeAppwidgetAlphaView", "SetAppwidgetPicView", "TTSControlView", "DonateActivity"};

    /**
     * Launches the main screen and opens settings through its drawer menu item.
     */
    static SettingsView openSettings() throws Exception {
        return openFromDrawer(Host.launchMain(), R.id.menu_app_settings, SettingsView.class);
    }

    /** A settings sub-screen, opened through its entry on the settings screen. */
    static <T extends Activity> T openEntry(Class<T> cls) throws Exception {
        // Each call opens a new settings screen.
        SettingsView settings = openSettings();
        entry(fragment(settings).getPreferenceScreen(), cls.getSimpleName()).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent must name cls before cls is started from it, so a wrong entry fails
        // here instead of in later checks.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Host.start(cls, intent);
    }

    static PreferenceFragmentCompat fragment(SettingsView s) {
        return (PreferenceFragmentCompat) s.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    /**
     * Depth-first search of the tree. A preference matches when its intent's component class name
     * ends with "." plus simpleName, so "BrightnessView" matches "…settingsview.BrightnessView"
     * but not a class merely ending in those letters. Every preference with an intent must name a
     * component. A nested group that holds the match is searched a second time to return it, and
     * null means no match anywhere.
     */
    static Preference entry(PreferenceGroup group, String simpleName) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            if (p.getIntent() != null && p.getIntent().getComponent().getClassName().endsWith("." + simpleName)) return p;
            if (p instanceof PreferenceGroup && entry((PreferenceGroup) p, simpleName) != null) return entry((PreferenceGroup) p, simpleName);
        }
        return null;
    }

    static String toast() {
        View view = ShadowToast.getLatestToast().getView();
        // Reads the text of the custom view if that view is a TextView, and otherwise the toast's
        // plain text. A toast must already have shown.
        return view instanceof TextView ? ((TextView) view).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the first visible text view of the window showing exactly this text. */
    static void click(View root, String text) {
        // The assertion reports the missing text when no match exists; after the click, the host
        // is idled so work the click posted has run before the caller checks.
        View v = first(root, TextView.class, text);
        assertNotNull(text, v);
        v.performClick();
        Host.idle();
    }

    @SuppressWarnings("unchecked")
    static <V extends View> V first(View root, Class<V> cls, String text) {
        // A view matches when it is an instance of cls and text is null or equal to its text. A
        // non-null text casts to TextView, so it only suits TextView classes. Children are
        // searched in order, so the first match in layout order wins, and null comes back when
        // nothing matches.
        if (cls.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) return (V) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V v = first(((ViewGroup) root).getChildAt(i), cls, text);
                if (v != null) return v;
            }
        }
        return null;
    }

    private static Preference pref(SettingsView s, String key) {
        return fragment(s).findPreference(key);
    }

    @Test
    public void everyKeyAndEntryAndSwitchesStore() throws Exception {
        SettingsView s = openSettings();
        for (String key : new String[]{"settings_hide_extra_data", "list_keys", "save_bing_pic", "delete_bing_pic", "auto_getlocation",
                "auto_check_newversion", "auto_save_task", "widget_textcolor", "hotFix", "ignore_battery_kill"}) {
            // Each key must be present somewhere in the fragment's preference tree.
            assertNotNull(key, pref(s, key));
        }
        // The line list offers exactly two entries.
        assertEquals(2, ((ListPreference) pref(s, "list_keys")).getEntries().length);
        for (String name : ENTRIES) {
            Preference entry = entry(fragment(s).getPreferenceScreen(), name);
            assertNotNull(name, entry);
            // resolveActivity returns null unless the package declares an activity for the entry's
            // intent.
            assertNotNull(name, app.getPackageManager().resolveActivity(entry.getIntent(), 0));
        }
        AppSettings sets = AppSettings.getInstance(app);
        pref(s, "settings_hide_extra_data").performClick();
        pref(s, "hotFix").performClick();
        pref(s, "auto_save_task").performClick();
        pref(s, "auto_check_newversion").performClick();
        // After one click each, hide-extra-data reads true and the other three read false.
        assertTrue(sets.isHideExtraData());
        assertFalse(sets.isHotFix());
        assertFalse(sets.isAutoSaveTaskInPanel());
        assertFalse(sets.getCheckNewVersion());
    }

    @Test
    public void lineSwitchAndAutoLocationReachMainScreen() throws Exception {
        SettingsView s = openSettings();
        // Before the switch, HeConfig holds the first line's stub id.
        assertEquals("HE-STUB-1", HeConfig.getPublicId());
        ListPreference keys = (ListPreference) pref(s, "list_keys");
        // what the list dialog does with the tapped line
        if (keys.callChangeListener("1")) keys.setValue("1");
        // Idling lets the change reach MainView's receiver before the checks below.
        Host.idle();
        AppSettings sets = AppSettings.getInstance(app);
        // Value "1" is stored as default key 1, and the summary then names the second line.
        assertEquals(1, sets.getDefaultKey());
        assertEquals("当前线路:线路二", keys.getSummary().toString());
        // MainView's receiver configured the second line
        assertEquals("HE-STUB-2", HeConfig.getPublicId());

        // Turning auto location off stores false and sends _ACTION_UPDATE_GET_CITY_METHOD.
        pref(s, "auto_getlocation").performClick();
        Host.idle();
        assertFalse(sets.isAutoGetLocation());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> SettingsStaticData._ACTION_UPDATE_GET_CITY_METHOD.equals(i.getAction())));
    }

    @Test
    public void widgetTextColourPicked() throws Exception {
        SettingsView s = openSettings();
        pref(s, "widget_textcolor").performClick();
        Host.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A null text makes first match on class alone, finding the picker inside the dialog
        // window.
        ColorPickerView picker = first(dialog.getWindow().getDecorView(), ColorPickerView.class, null);
        // A positive width shows the picker was laid out, which the touch coordinates below depend
        // on.
        assertTrue(picker.getWidth() > 0);
        // top cell of the grey column: white
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, picker.getWidth() - 1, 1, 0));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        // 0xFFFFFFFF is opaque white as an ARGB int, stored once the positive button is clicked.
        assertEquals(0xFFFFFFFF, AppSettings.getInstance(app).getAppwidgetTextColor());
    }

    @Test
    public void bingPictureSavedAfterPermissionThenDeleted() throws Exception {
        SettingsView s = openSettings();
        File dir = new File(AppToolUtil.getPicturePath());
        // as on a device, the public Pictures folder lies in external storage, the provider's root
        ShadowEnvironment.setExternalStorageDirectory(dir.getParentFile().getParentFile().toPath());
        // Empties FileProvider's static cache so a root cached before the storage move is not
        // reused.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        pref(s, "save_bing_pic").performClick();
        // Waits up to 5000 ms for the save click to record a permission request.
        assertTrue(Host.waitFor(() -> shadowOf(s).getLastRequestedPermission() != null, 5000));
        ShadowActivity.PermissionsRequest asked = shadowOf(s).getLastRequestedPermission();
        String[] perms = asked.requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, perms[0]);
        // refused: a failure, and no new request
        s.onRequestPermissionsResult(0, perms, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("保存失败！", toast());
        // asked stays the last request for the full second, showing a denial does not ask again.
        assertFalse(Host.waitFor(() -> shadowOf(s).getLastRequestedPermission() != asked, 1000));
        shadowOf(app).grantPermissions(perms);
        // Once granted and reported, exactly one file that decodes as a bitmap must appear in dir
        // within 15 s.
        s.onRequestPermissionsResult(0, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(Host.waitFor(() -> {
            File[] files = dir.listFiles();
            return files != null && files.length == 1 && BitmapFactory.decodeFile(files[0].getPath()) != null;
        }, 15000));
        assertTrue(Host.waitFor(() -> "保存成功!".equals(toast()), 5000));

        pref(s, "delete_bing_pic").performClick();
        Host.idle();
        click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "确定");
        // Confirming the delete empties dir; a second delete then finds no picture and toasts that
        // instead.
        assertEquals(0, dir.list().length);
        assertEquals("删除成功", toast());
        pref(s, "delete_bing_pic").performClick();
        Host.idle();
        click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "确定");
        assertEquals("没有发现图片噢", toast());
    }

    @Test
    public void batteryExemptionAsked() throws Exception {
        SettingsView s = openSettings();
        Preference battery = pref(s, "ignore_battery_kill");
        battery.performClick();
        // With no activity resolving the exemption intent, the click only shows the failure toast.
        assertEquals("开启失败！", toast());
        // a device with the system's exemption screen
        Intent ask = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + app.getPackageName()));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "com.android.settings.RequestIgnoreBatteryOptimizations";
        // Registering a resolver for this exact intent makes it resolvable, so the next click
        // starts it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(ask, info);
        battery.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started.getAction());
        // The data URI carries the app's own package name.
        assertEquals("package:breeze.pixel.weather", started.getDataString());
    }
}
