/*
 * Checks the crash path from end to end. An exception that escapes a background thread reaches the
 * app's default handler, which writes the stack trace with its cause to Exception.txt in the cache
 * and starts ErrorView. The test then builds ErrorView from that intent, checks what it shows, and
 * calls its upload and restart handlers directly. Last, it checks that BHookInit.logException
 * writes to the log under the package-name tag.
 */
package breeze.pixel.weather.error_view;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import breeze.pixel.weather.AppTest;
import breeze.pixel.weather.R;
import breeze.pixel.weather.apps_util.utils.AppToolUtil;
import breeze.pixel.weather.error_view.view.ErrorView;
import breeze.pixel.weather.main_view.view.MainView;
import brz.breeze.app_hook.BHookInit;
import stubserver.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CrashTest extends AppTest {

    @Test
    public void uncaughtExceptionOpensErrorViewWhichUploadsAndRestarts() throws Exception {
        // The exception is thrown on its own thread so that it goes to the default uncaught
        // handler without failing the JUnit thread.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("crash", new IOException("cause"));
        });
        thread.start();
        // join returns only after the dying thread has run its uncaught handler, so the file and
        // the started intent exist before they are read.
        thread.join();
        String file = new String(Files.readAllBytes(new File(AppToolUtil.getCacheFile(app, "Exception") + "Exception.txt").toPath()));
        assertTrue(file.startsWith("java.lang.IllegalStateException: crash") && file.contains("Caused by: java.io.IOException: cause"));

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ErrorView.class.getName(), intent.getComponent().getClassName());
        ErrorView error = Host.start(ErrorView.class, intent);
        String shown = Host.text(error, R.id.activityexceptionTextView1);
        // ErrorView shows the top exception and its frames, including this test class, but not the
        // IOException cause that the file holds.
        assertTrue(shown.startsWith("java.lang.IllegalStateException: crash\n"));
        assertTrue(shown.contains("breeze.pixel.weather.error_view.CrashTest"));
        assertFalse(shown.contains("java.io.IOException"));

        // The handler gets null for its View, so this passes only while the handler leaves that
        // argument unused.
        error.upload(null);
        // The toast comes after an asynchronous upload, which is why the test waits;
        // String.valueOf turns a missing toast into "null", so startsWith never throws.
        assertTrue(Host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已记录崩溃报告"), 10000));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("：java.lang.IllegalStateException: crash"));

        error.restart(null);
        assertEquals(MainView.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // This is a static call; its log line is matched by substring under the package-name tag.
        BHookInit.logException(new IOException("logged"));
        assertTrue(ShadowLog.getLogsForTag(app.getPackageName()).stream().anyMatch(l -> l.msg.contains("java.io.IOException: logged")));
    }
}
