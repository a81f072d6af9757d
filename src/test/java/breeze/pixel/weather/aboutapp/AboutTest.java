/*
 * Drives the About screen through the server's test switches. With none set, a newer build is
 * offered; with stub.app.newest or stub.bmob.fail set, the screen reports no update or a failure.
 * AppTest clears the switches after each test.
 */
package breeze.pixel.weather.aboutapp;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import breeze.pixel.weather.AppTest;
import breeze.pixel.weather.R;
import breeze.pixel.weather.aboutapp.view.AboutView;
import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AboutTest extends AppTest {

    /**
     * Taps check, waits until the state label leaves its busy "正在..." text, then returns the
     * label. waitFor's result is ignored, so a timeout surfaces as the busy text in the caller's
     * assertion.
     */
    private String check(AboutView about) {
        about.findViewById(R.id.about_check).performClick();
        Host.waitFor(() -> !Host.text(about, R.id.about_state).startsWith("正在"), 20000);
        return Host.text(about, R.id.about_state);
    }

    /** Version shown; the backend has build 2 -> dialog with its text and link. */
    @Test
    public void newerBuildShowsUpdateDialog() {
        AboutView about = Host.start(AboutView.class, new Intent().setClassName("breeze.pixel.weather", AboutView.class.getName()));
        assertEquals("当前版本：1.0", Host.text(about, R.id.about_version));
        assertEquals("发现新版本：1.1", check(about));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString();
        // The message starts with the update content and ends with the link that showNewVersion
        // appends after "\n下载地址：".
        assertTrue(message, message.startsWith("1. 新增逐小时天气") && message.contains("\n下载地址：http"));
    }

    /** Same build or none -> no new version; backend error -> its message. */
    @Test
    public void sameBuildAndBackendError() {
        AboutView about = Host.start(AboutView.class, new Intent().setClassName("breeze.pixel.weather", AboutView.class.getName()));
        System.setProperty("stub.app.newest", "1");
        assertEquals("已经是最新版本", check(about));
        // Robolectric's dialog record is per test, so null means no dialog appeared at all.
        assertNull(ShadowDialog.getLatestDialog());
        System.setProperty("stub.app.newest", "0"); // no published version at all
        // Each call taps the button again, so a switch set between calls affects only the next
        // check.
        assertEquals("已经是最新版本", check(about));
        System.setProperty("stub.bmob.fail", "true");
        assertTrue(check(about).startsWith("检查更新失败："));
    }
}
