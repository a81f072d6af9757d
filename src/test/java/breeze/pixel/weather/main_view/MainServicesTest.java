/*
 * Covers the start-up work of MainView: the first-run privacy dialog and its two links, the server
 * announcement, the version check with APK download and installer, the patch check, the background
 * pictures and the dynamic shortcuts. Dialogs are found among Robolectric's shown dialogs by the
 * text of their R.id.dialog_title view. Leaving the screen and coming back is simulated by driving
 * the lifecycle through Instrumentation, which lets the activity show its dialog again. System
 * properties set before launch change what the server answers, and reload runs the city and update
 * checks again through the app's broadcast.
 */
package breeze.pixel.weather.main_view;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import breeze.pixel.weather.AppTest;
import breeze.pixel.weather.R;
import breeze.pixel.weather.apps_util.utils.API;
import breeze.pixel.weather.apps_util.utils.AppToolUtil;
import breeze.pixel.weather.apps_util.utils.appsettings.AppSettings;
import breeze.pixel.weather.apps_util.views.WebActivity;
import breeze.pixel.weather.earthquake.view.EarthquakeActivity;
import breeze.pixel.weather.moretool.panelmode.view.PanelModeView;
import breeze.pixel.weather.typhoon.TyphoonInfoActivity;
import brz.breeze.app_utils.BHotFixUtils;
import stubserver.Host;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The services MainView starts on opening, against the stand-in server. */
public class MainServicesTest extends AppTest {

    /** The shown dialog with this title, or null. */
    private static Dialog dialog(String title) {
        // getShownDialogs can also list dismissed dialogs, so only one that is still showing
        // counts; a dialog with no title view has another layout and is skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(R.id.dialog_title);
            if (d.isShowing() && t != null && title.equals(t.getText().toString())) return d;
        }
        return null;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * The looper runs after the click so posted work happens, and at most one recorded activity
     * intent is consumed, or null is returned.
     */
    private static Intent click(Dialog d, int id) {
        d.findViewById(id).performClick();
        Host.idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The user comes back from another screen: the dialog with this title that shows then. */
    private static Dialog backTo(Activity a, String title) {
        // Pause, stop, restart, start and resume is the order Android uses when the user comes
        // back, so code driven by the lifecycle runs as it would on a device.
        Instrumentation in = ShadowInstrumentation.getInstrumentation();
        in.callActivityOnPause(a);
        in.callActivityOnStop(a);
        in.callActivityOnRestart(a);
        in.callActivityOnStart(a);
        in.callActivityOnResume(a);
        Host.idle();
        return dialog(title);
    }

    private static int width(ImageView v) {
        // Returns -1 when no bitmap is set, so a wait for width 320 keeps polling instead of
        // throwing before the image loads.
        return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() != null
                ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : -1;
    }

    @Test
    public void firstOpenPrivacyAnnouncementUpdatePatchBackgroundShortcuts() throws Exception {
        // This is set before launch so that the app's canRequestPackageInstalls check passes and
        // the update step reaches the installer intent.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        Activity main = Host.launchMain();
        AppSettings sets = AppSettings.getInstance(app);
        // privacy dialog, its two links, agree
        Dialog privacy = dialog("使用提示");
        assertEquals(app.getString(R.string.showPrivacy), text(privacy, R.id.dialog_content));
        // The positive button opens the privacy page and the negative button opens the user
        // agreement, each in WebActivity with the address in the "uri" extra; neither one agrees,
        // so the dialog comes back after the return.
        Intent web = click(privacy, R.id.dialog_positive_button);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.weatherapp.example/pixelweather/Privacy.html", web.getStringExtra("uri"));
        web = click(backTo(main, "使用提示"), R.id.dialog_negative_button);
        assertEquals("http://www.weatherapp.example/pixelweather/UserAgreement.html", web.getStringExtra("uri"));
        // The navigate button is the agreement: it clears the first-open flag, and the dialog no
        // longer comes back.
        click(backTo(main, "使用提示"), R.id.dialog_navigate_button);
        assertFalse(sets.isFirstOpenApp());
        assertNull(backTo(main, "使用提示"));
        // announcement from the server, "不再提醒" stores it
        String notice = StubServer.text("announcement.txt").trim();
        assertTrue(Host.waitFor(() -> dialog("公告") != null, 10000));
        assertEquals(notice, text(dialog("公告"), R.id.dialog_content));
        // The negative button stores the announcement, which is how the second test keeps this
        // dialog away.
        click(dialog("公告"), R.id.dialog_negative_button);
        assertEquals(notice, sets.getAnnouncement());
        // newer version 1.1 -> dialog; update downloads the APK and opens the installer
        assertTrue(Host.waitFor(() -> dialog("发现新版本") != null, 15000));
        Dialog update = dialog("发现新版本");
        // The subtitle gives the installed version and the offered version joined by an arrow.
        assertEquals("1.0->1.1", text(update, R.id.dialog_subtitle));
        // Intents come from the click and later from the download step; getNextStartedActivity
        // removes each one it returns, so all of them are gathered here.
        List<Intent> started = new ArrayList<>();
        started.add(click(update, R.id.dialog_positive_button));
        assertTrue(Host.waitFor(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null) started.add(i);
            // The wait ends when any gathered intent carries the APK MIME type that the installer
            // is opened with.
            return started.stream().anyMatch(intent -> intent != null && "application/vnd.android.package-archive".equals(intent.getType()));
        }, 15000));
        // The installer intent has appeared by now, and the downloaded file at the APK path holds
        // 4096 bytes.
        assertEquals(4096, AppToolUtil.getDownloadAPKPath(app).length());
        // hot-fix check, status 1 with hot fix on -> patch kept and its version stored
        assertTrue(Host.waitFor(() -> sets.getPatchVersion() == 3, 10000));
        // Patch status 1 with the patch setting on stores version 3 and keeps fix-1-3.patch under
        // BHotFixUtils.patchStoragePath.
        assertTrue(new File(BHotFixUtils.patchStoragePath, "fix-1-3.patch").isFile());
        // background mode 0 -> the Bing picture in both image views
        ImageView top = main.findViewById(R.id.main_top_background_imageview);
        // The drawer's header image is reached through the navigation view's root view.
        ImageView drawer = main.findViewById(R.id.main_navigationView).getRootView().findViewById(R.id.main_DrawerLayout_headImg);
        // In background mode 0, both views must reach width 320 before the check passes.
        assertTrue(Host.waitFor(() -> width(top) == 320 && width(drawer) == 320, 10000));
        // three shortcuts
        List<ShortcutInfo> shortcuts = app.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        Set<String> screens = new HashSet<>();
        for (ShortcutInfo info : shortcuts) screens.add(info.getIntent().getComponent().getClassName());
        assertEquals(new HashSet<>(Arrays.asList(EarthquakeActivity.class.getName(), TyphoonInfoActivity.class.getName(),
                PanelModeView.class.getName())), screens);
    }

    @Test
    public void returningUserSavedBackgroundOutdatedVersion() throws Exception {
        // The server's minimum version becomes 2, above the installed 1.0, so the patch check
        // answers with the outdated status.
        System.setProperty("stub.app.minimum", "2");
        AppSettings sets = AppSettings.getInstance(app);
        // The app is marked as opened and the current announcement is stored before launch, so
        // neither the privacy dialog nor the announcement dialog is shown.
        sets.haveFirstOpenedApp();
        sets.setAnnouncement(StubServer.text("announcement.txt").trim());
        sets.setBackgroundModeType(1);
        // Mode 1 reads the saved pictures from these two paths; their widths of 40 and 20 pixels
        // tell the main image and the drawer image apart.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(AppToolUtil.getMainBackgroundPic(app)));
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", new File(AppToolUtil.getDrawerBackgroundPic(app)));
        Activity main = Host.launchMain();
        // background mode 1: the saved pictures
        ImageView drawer = main.findViewById(R.id.main_navigationView).getRootView().findViewById(R.id.main_DrawerLayout_headImg);
        // There is no wait here: in mode 1 both pictures are already set when launchMain returns.
        assertEquals(40, width(main.findViewById(R.id.main_top_background_imageview)));
        assertEquals(20, width(drawer));
        // hot-fix check, status 2: the outdated dialog leads to the APK address
        assertTrue(Host.waitFor(() -> dialog("提示") != null, 10000));
        Intent view = click(dialog("提示"), R.id.dialog_positive_button);
        // The positive button opens API._API_APK as the intent's data, and the outdated status
        // stores no patch version.
        assertEquals(API._API_APK, view.getDataString());
        assertEquals(0, sets.getPatchVersion());
        // agreed and the same announcement -> neither dialog (the update check comes later)
        assertTrue(Host.waitFor(() -> dialog("发现新版本") != null, 15000));
        assertNull(dialog("使用提示"));
        assertNull(dialog("公告"));
    }

    private void reload() {
        // The broadcast makes MainView fetch the city again, which also runs the update check
        // again; idling lets the receiver run.
        app.sendBroadcast(new Intent("breeze.pixel.weather.action.update.getcityInfo"));
        Host.idle();
    }

    @Test
    public void updateFailedDownloadIgnoreSameVersionFailedCheck() throws Exception {
        AppSettings sets = AppSettings.getInstance(app);
        sets.haveFirstOpenedApp();
        // mkdirs must succeed, so the path must not exist yet; a folder in its place makes writing
        // the download fail.
        assertTrue(AppToolUtil.getDownloadAPKPath(app).mkdirs()); // a folder in the APK's place: the download fails
        Host.launchMain();
        assertTrue(Host.waitFor(() -> dialog("发现新版本") != null, 15000));
        click(dialog("发现新版本"), R.id.dialog_positive_button);
        assertTrue(Host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载失败["), 10000));
        // After the failure the progress dialog isn't showing.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // ignore stores the version; that version then asks nothing
        reload();
        assertTrue(Host.waitFor(() -> dialog("发现新版本") != null, 15000));
        // The navigate button ignores the offered version and stores its code, 2.
        click(dialog("发现新版本"), R.id.dialog_navigate_button);
        assertEquals(2, sets.getIgnoreVersion());
        reload();
        // The condition never holds, so the full 3000 ms passes, giving a dialog for the ignored
        // version time to show before the next reload.
        Host.waitFor(() -> false, 3000);
        // the installed version is the newest: nothing
        System.setProperty("stub.app.newest", "1");
        reload();
        Host.waitFor(() -> false, 3000);
        // the check fails: logged
        System.setProperty("stub.app.newest", "0");
        reload();
        // Setting the property to 0 makes the check fail with HTTP 404, which MainView logs under
        // its tag instead of showing a dialog.
        assertTrue(Host.waitFor(() -> ShadowLog.getLogsForTag("MainView").stream().anyMatch(l -> l.msg.contains("HTTP 404")), 10000));
        assertNull(dialog("发现新版本"));
    }
}
