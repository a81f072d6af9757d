/*
 * Covers four utilities. WebActivity must load a URL or raw HTML and route links, keeping http
 * links in the page and handing others to apps. LogUtils must append to a per-day file.
 * AppToolUtil must delete patches and detect a lost network. Two MDialog instances must keep
 * separate views, and the installer intent must be sent on an older SDK.
 */
package breeze.pixel.weather.apps_util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import breeze.pixel.weather.AppTest;
import breeze.pixel.weather.R;
import breeze.pixel.weather.apps_util.utils.AppToolUtil;
import breeze.pixel.weather.apps_util.utils.LogUtils;
import breeze.pixel.weather.apps_util.utils.MDialog;
import breeze.pixel.weather.apps_util.views.WebActivity;
import brz.breeze.app_utils.BHotFixUtils;
import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebAndLogTest extends AppTest {

    private WebView open(Intent intent) {
        return Host.start(WebActivity.class, intent).findViewById(R.id.webActivity_WebView);
    }

    @Test
    public void webActivityLoadsUrlOrHtmlAndHandsOffOtherLinks() throws Exception {
        Activity main = Host.launchMain();
        // Finds the launch dialog whose positive button reads 隐私协议 and taps it, which starts
        // WebActivity on the privacy page.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView button = dialog.findViewById(R.id.dialog_positive_button);
            if (button != null && "隐私协议".contentEquals(button.getText())) button.performClick();
        }
        WebView web = open(shadowOf(main).getNextStartedActivity());
        assertEquals("http://www.weatherapp.example/pixelweather/Privacy.html", shadowOf(web).getLastLoadedUrl());
        String html = "<p style=\"color:#f00\">你好 100%</p>";
        // The HTML holds a percent sign and Chinese text, and both must reach loadDataWithBaseURL
        // unchanged.
        WebActivity.startActivityWithHTML(main, html);
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(open(shadowOf(main).getNextStartedActivity())).getLastLoadDataWithBaseURL();
        assertEquals(html, data.data);

        // An http link stays in the same WebView: the client returns true and loads the URL
        // itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.weatherapp.example/a.html"));
        assertEquals("http://www.weatherapp.example/a.html", shadowOf(web).getLastLoadedUrl());
        // a link no app opens leaves the page as it is
        shadowOf(app).checkActivities(true);
        // With checkActivities on, Robolectric throws when no activity resolves an intent, so this
        // call passing means the client copes with an unhandled geo link without the failure
        // escaping.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "geo:0,0");
        shadowOf(app).checkActivities(false);
        // A mailto link is handed off as ACTION_VIEW with the same URI.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:someone@example.com");
        Intent out = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals(Uri.parse("mailto:someone@example.com"), out.getData());
        // Two idle passes let posted work run, after which the WebActivity that handed the link
        // off is finishing.
        Host.idle();
        Host.idle();
        assertTrue(((Activity) web.getContext()).isFinishing());
    }

    @Test
    public void logUtilsAppendsToTheDaysFile() throws Exception {
        LogUtils.i("Tag1", "第一行");
        LogUtils.e("Tag2", "第二行");
        // The log file is the Logcat cache path followed by today's date, e.g. 2026-12-17.txt.
        File file = new File(AppToolUtil.getCacheFile(app, "Logcat") + AppToolUtil.getSimpleDate("yyyy-MM-dd") + ".txt");
        String[] lines = new String(Files.readAllBytes(file.toPath()), "UTF-8").split("\n");
        // Exactly two lines: each logging call appends one line and nothing else is written.
        assertEquals(2, lines.length);
        // Each line is the level letter, a slash, a bracketed timestamp, the tag, a tab and the
        // message.
        assertTrue(lines[0].matches("I/\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d]Tag1\t第一行"));
        assertTrue(lines[1].matches("E/\\[.*]Tag2\t第二行"));
    }

    @Test
    public void everyPatchDeletedAndNoNetworkToldApart() throws Exception {
        File one = new File(BHotFixUtils.patchStoragePath, "a.patch"), two = new File(BHotFixUtils.patchStoragePath, "b.patch");
        assertTrue(one.createNewFile() && two.createNewFile());
        assertTrue(AppToolUtil.deleteAllPatches());
        assertFalse(one.exists() || two.exists());

        assertTrue(AppToolUtil.checkNetwork(app));
        // With no active network, checkNetwork returns false and shows the no-network toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(AppToolUtil.checkNetwork(app));
        assertEquals("当前没有网络连接噢！", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void dialogsKeepTheirOwnViewsAndApkInstallsBelowAndroid8() throws Exception {
        Activity main = Host.launchMain();
        // Two dialogs on one activity must each keep their own title view, so a title set on one
        // never appears in the other.
        MDialog first = new MDialog(main), second = new MDialog(main);
        first.setTitle("一");
        second.setTitle("二");
        first.show();
        second.show();
        assertEquals("一", ((TextView) first.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("二", ((TextView) second.findViewById(R.id.dialog_title)).getText().toString());

        // a device on Android 7.1 opens the installer
        while (shadowOf(app).getNextStartedActivity() != null) ;
        int sdk = Build.VERSION.SDK_INT;
        // Fakes SDK level N_MR1 and restores the real level in finally, so later tests are not
        // affected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            AppToolUtil.installAPK(AppToolUtil.getDownloadAPKPath(main).getPath(), main);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The installer intent carries the APK MIME type.
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
    }
}
