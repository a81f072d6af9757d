package breeze.pixel.weather;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import breeze.pixel.weather.apps_util.utils.MDialog;
import breeze.pixel.weather.apps_util.utils.appsettings.AppSettings;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base activity of the app's screens: init/initData, settings, a shared background executor, the
 * FileProvider authority, toasts, typed view lookup, dialogs and permission checks.
 */
public abstract class BaseView extends AppCompatActivity {

    /**
     * Application context, read by LogUtils. App sets it at start, and every screen again.
     */
    public static Context mBaseContext;

    private static final ExecutorService exec = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "BaseView-exec");
        // Daemon threads, so pending work never keeps the process alive.
        thread.setDaemon(true);
        return thread;
    });

    private static final int _PERMISSION_REQUEST_CODE = 0;

    public AppSettings sets;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBaseContext = getApplicationContext();
        sets = AppSettings.getInstance(getApplicationContext());
    }

    public abstract void init();

    public abstract void initData();

    /** Shown from any thread: the toast is posted to the UI thread. */
    public void toast(@NonNull final String str) {
        runOnUiThread(() -> Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show());
    }

    /** A view of this screen, typed by the caller; null when the id is not found. */
    public <T extends View> T find(int id) {
        return findViewById(id);
    }

    public <T extends View> T find(View v, int id) {
        return v.findViewById(id);
    }

    /**
     * Shared executor for network and other blocking work off the main thread.
     */
    public static ExecutorService getExec() {
        return exec;
    }

    public static String getFileProvider() {
        return App.getFileProvider();
    }

    public void showDialog(Context context, String title, String text) {
        MDialog.show(context, title, text);
    }

    /**
     * True when the permission is granted. Otherwise it asks for it and returns false, so the
     * caller's action only runs on a later try.
     */
    public boolean checkPermission(String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{permission}, _PERMISSION_REQUEST_CODE);
        return false;
    }
}
