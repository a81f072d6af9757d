package brz.breeze.app_utils;

import android.content.Context;

import breeze.pixel.weather.apps_util.utils.API;

import brz.breeze.app_hook.BHookInit;
import brz.breeze.tool_utils.Blog;
import brz.breeze.web_utils.BWebUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * Stand-in for the maker's utility library (brz.breeze, not served by any registry): hot-fix
 * check. It asks API._API_HOT_FIX with {version} = the app's version code; the answer is JSON
 * {"status":0|1|2,"patchName":"..","patchVersion":n} (0 no patch, 1 a patch, 2 version too old).
 * Patches are kept in patchStoragePath (files dir "hotfix").
 */
public class BHotFixUtils {

    public interface OnPatchCheckListener {
        /**
         * Called on a background thread; patchName is "" and patchVersion "0" when there is none.
         */
        void onCheck(int status, String patchName, String patchVersion);
    }

    public static File patchStoragePath = storagePath();

    private static File storagePath() {
        File dir = new File(BHookInit.getApplication().getFilesDir(), "hotfix");
        dir.mkdirs();
        return dir;
    }

    public static void checkPatch(final OnPatchCheckListener listener) {
        // The application of this run (tests start a new one each time).
        patchStoragePath = storagePath();
        Context context = BHookInit.getApplication();
        final String url = API._API_HOT_FIX.replace("{version}", String.valueOf(BAppUtils.getAppVersionCode(context)));
        BAppUtils.execute(() -> {
            try {
                JSONObject json = new JSONObject(BWebUtils.getWebData(url, null, null));
                listener.onCheck(json.getInt("status"), json.optString("patchName", ""), json.optString("patchVersion", "0"));
            } catch (Exception e) {
                Blog.e("BHotFixUtils", "补丁检查失败：" + e);
            }
        });
    }
}
