package stubserver;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Launches the app as the host does and prints its main screen once the weather is in. */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {
    @Test
    public void show() throws Exception {
        Activity main = Host.launchMain();
        Host.waitFor(() -> shows(main, "main1_now_update_time", "更新时间") && shows(main, "main_air_pm25", "PM10:")
                && shows(main, "main_moon_info", "月升"), 20000);
        Host.idle();
        System.out.println("== " + main.getClass().getSimpleName() + " ==");
        System.out.print(Host.screen(main));
    }

    private static boolean shows(Activity activity, String name, String prefix) {
        TextView view = activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
        return view != null && view.getText().toString().startsWith(prefix);
    }
}
